package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.a.b;

/**
 * Wraps an IOException raised during UserEmailOperation.
 */
class UserEmailIoException extends b {

    final UserEmailOperation owner;
 
    UserEmailIoException(UserEmailOperation owner, Throwable cause) {
        super(cause);
        this.owner = owner;
    }
}
