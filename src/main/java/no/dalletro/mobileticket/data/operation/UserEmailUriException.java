package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.a.b;

/**
 * Wraps a URISyntaxException raised during UserEmailOperation.
 */
class UserEmailUriException extends b {

    final UserEmailOperation owner;
 
    UserEmailUriException(UserEmailOperation owner, Throwable cause) {
        super(cause);
        this.owner = owner;
    }
}
