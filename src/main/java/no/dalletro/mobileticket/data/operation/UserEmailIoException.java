/*
 * Request exception that UserEmailOperation throws for an IOException during its request; it wraps
 * the cause.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class UserEmailIoException extends CustomRequestException {

    final UserEmailOperation owner;
 
    UserEmailIoException(UserEmailOperation owner, Throwable cause) {
        super(cause);
        this.owner = owner;
    }
}
