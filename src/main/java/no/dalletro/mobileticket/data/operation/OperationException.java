package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.a.b;

/**
 * Carries the TicketAddProcessor that raised it, with message and cause.
 */
class OperationException extends b {

    final TicketAddProcessor owner;
 
    OperationException(TicketAddProcessor owner, String message, Throwable cause) {
        super(message, cause);
        this.owner = owner;
    }
}
