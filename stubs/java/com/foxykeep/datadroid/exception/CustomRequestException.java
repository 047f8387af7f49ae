/*
 * Stand-in for DataDroid's CustomRequestException (no served package): base of the app's own
 * operation errors, handed to RequestListener.onRequestCustomError. Unchecked here, as the app's
 * operations throw it without a throws clause.
 */
package com.foxykeep.datadroid.exception;

public class CustomRequestException extends RuntimeException {

    public CustomRequestException(String message) {
        super(message);
    }

    public CustomRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public CustomRequestException(Throwable cause) {
        super(cause);
    }
}
