/*
 * Request exception that TicketListOperation throws when building the ticket URL fails; it has a
 * message but no cause.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class TicketListUrlException extends CustomRequestException {

    final TicketListOperation owner;
 
    TicketListUrlException(TicketListOperation owner, String message) {
        super(message);
        this.owner = owner;
    }
}
