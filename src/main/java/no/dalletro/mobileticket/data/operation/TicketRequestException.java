package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.a.b;

/**
 * Raised for service errors from the ticket request, and holds the operation that failed.
 */
class TicketRequestException extends b {

    final TicketRequestOperation operation;

    TicketRequestException(TicketRequestOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }
}
