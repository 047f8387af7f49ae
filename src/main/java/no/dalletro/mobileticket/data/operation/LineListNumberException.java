/*
 * Raised when a number conversion fails during the line list request, and holds the
 * LineListOperation that failed.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class LineListNumberException extends CustomRequestException {

    final LineListOperation operation;

    LineListNumberException(LineListOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }
}
