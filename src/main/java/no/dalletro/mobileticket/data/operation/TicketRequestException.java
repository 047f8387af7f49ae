package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

/**
 * Raised for service errors from the card request, and holds the operation that failed.
 */
class TicketRequestException extends CustomRequestException {

    final TicketRequestOperation operation;

    TicketRequestException(TicketRequestOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }
}
