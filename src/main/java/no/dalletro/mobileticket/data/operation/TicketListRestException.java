package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.a.b;

/**
 * Wraps a ServiceException from TicketListOperation, using its details as the message.
 */
class TicketListRestException extends b {

    final TicketListOperation owner;
 
    TicketListRestException(TicketListOperation owner, String message, Throwable cause) {
        super(message, cause);
        this.owner = owner;
    }
}
