/*
 * Stand-in for DataDroid's ConnectionException (no served package): the connection failed or the
 * server answered with an error status. Unchecked here, as the app's operations throw it without
 * a throws clause.
 */
package com.foxykeep.datadroid.exception;

public class ConnectionException extends RuntimeException {

    private final int mStatusCode;

    public ConnectionException() {
        this(null, -1);
    }

    public ConnectionException(String message, int statusCode) {
        super(message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
