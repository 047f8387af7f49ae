/*
 * Request exception that TicketListOperation throws for unexpected runtime failures; it wraps the
 * cause and has no separate message.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class TicketListRuntimeException extends CustomRequestException {

    final TicketListOperation owner;
 
    TicketListRuntimeException(TicketListOperation owner, Throwable cause) {
        super(cause);
        this.owner = owner;
    }
}
