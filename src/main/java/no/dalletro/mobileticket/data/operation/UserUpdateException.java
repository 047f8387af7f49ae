package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.a.b;

/**
 * Wraps a ServiceException from UserUpdateOperation, using its details as the message.
 */
class UserUpdateException extends b {

    final UserUpdateOperation owner;
 
    UserUpdateException(UserUpdateOperation owner, String message, Throwable cause) {
        super(message, cause);
        this.owner = owner;
    }
}
