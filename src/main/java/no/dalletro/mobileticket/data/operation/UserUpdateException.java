/*
 * Request exception that UserUpdateOperation throws when the service reports an error; it carries
 * the details as its message, with the cause.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class UserUpdateException extends CustomRequestException {

    final UserUpdateOperation owner;
 
    UserUpdateException(UserUpdateOperation owner, String message, Throwable cause) {
        super(message, cause);
        this.owner = owner;
    }
}
