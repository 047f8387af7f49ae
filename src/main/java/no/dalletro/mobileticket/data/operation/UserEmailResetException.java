/*
 * Request exception that UserEmailResetOperation throws when the service reports an error; it
 * carries the details as its message, with the cause.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class UserEmailResetException extends CustomRequestException {

    final UserEmailResetOperation owner;
 
    UserEmailResetException(UserEmailResetOperation owner, String message, Throwable cause) {
        super(message, cause);
        this.owner = owner;
    }
}
