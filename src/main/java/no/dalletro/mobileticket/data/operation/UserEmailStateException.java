package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.a.b;

/**
 * Wraps an IllegalStateException raised during UserEmailOperation.
 */
class UserEmailStateException extends b {

    final UserEmailOperation owner;
 
    UserEmailStateException(UserEmailOperation owner, Throwable cause) {
        super(cause);
        this.owner = owner;
    }
}
