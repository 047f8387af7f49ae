/*
 * Request exception that UserLoginOperation throws when the service rejects the login; it carries
 * the details and the cause.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class UserLoginException extends CustomRequestException {

    final UserLoginOperation owner;
 
    UserLoginException(UserLoginOperation owner, String message, Throwable cause) {
        super(message, cause);
        this.owner = owner;
    }
}
