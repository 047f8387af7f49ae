package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.a.b;

/**
 * Wraps a ServiceException from UserEmailOperation, using its details as the message.
 */
class UserEmailRestException extends b {

    final UserEmailOperation owner;
 
    UserEmailRestException(UserEmailOperation owner, String message, Throwable cause) {
        super(message, cause);
        this.owner = owner;
    }
}
