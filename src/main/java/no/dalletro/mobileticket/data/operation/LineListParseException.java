package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

/**
 * Raised when the line response is not valid JSON, and holds the operation.
 */
class LineListParseException extends CustomRequestException {

    final LineListOperation operation;

    LineListParseException(LineListOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }
}
