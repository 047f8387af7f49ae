/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package no.dalletro.mobileticket.exception;

public class AppRuntimeException extends RuntimeException {

    public AppRuntimeException() {
    }

    public AppRuntimeException(String message) {
        super(message);
    }
}
