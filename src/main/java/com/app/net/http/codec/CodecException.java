/*
 * Checked exception the message-pack decoder raises for bad data, with an optional underlying
 * cause.
 */
package com.app.net.http.codec;

public class CodecException extends Exception {
    public CodecException(String message) {
        super(message);
    }

    public CodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
