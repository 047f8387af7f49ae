package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.a.b;

/**
 * Raised when the fee response is not valid JSON, and holds the operation.
 */
class FeeListParseException extends b {

    final FeeListOperation operation;

    FeeListParseException(FeeListOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }
}
