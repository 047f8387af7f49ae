package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.a.b;

/**
 * Wraps a ServiceException from UserEmailResetOperation, using its details as the message.
 */
class UserEmailResetException extends b {

    final UserEmailResetOperation owner;
 
    UserEmailResetException(UserEmailResetOperation owner, String message, Throwable cause) {
        super(message, cause);
        this.owner = owner;
    }
}
