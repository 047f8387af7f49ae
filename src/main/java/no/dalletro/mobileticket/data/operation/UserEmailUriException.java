/*
 * Request exception that UserEmailOperation throws for a URISyntaxException during its request; it
 * wraps the cause.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class UserEmailUriException extends CustomRequestException {

    final UserEmailOperation owner;
 
    UserEmailUriException(UserEmailOperation owner, Throwable cause) {
        super(cause);
        this.owner = owner;
    }
}
