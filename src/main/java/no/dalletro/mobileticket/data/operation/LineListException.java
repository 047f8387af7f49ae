/*
 * Carries a service error from the line list request, along with the LineListOperation that raised
 * it.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class LineListException extends CustomRequestException {

    final LineListOperation operation;

    LineListException(LineListOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }
}
