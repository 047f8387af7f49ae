/*
 * Request exception that UserEmailOperation throws for an IllegalStateException during its
 * request; it wraps the cause.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class UserEmailStateException extends CustomRequestException {

    final UserEmailOperation owner;
 
    UserEmailStateException(UserEmailOperation owner, Throwable cause) {
        super(cause);
        this.owner = owner;
    }
}
