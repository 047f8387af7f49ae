/*
 * Signals that the fee list response could not be parsed as JSON, and keeps the FeeListOperation
 * that failed.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class FeeListParseException extends CustomRequestException {

    final FeeListOperation operation;

    FeeListParseException(FeeListOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }
}
