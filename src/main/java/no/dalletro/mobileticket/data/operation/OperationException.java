/*
 * Request exception with a message and a cause; it records the TicketAddProcessor it belongs to in
 * owner.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class OperationException extends CustomRequestException {

    final TicketAddProcessor owner;
 
    OperationException(TicketAddProcessor owner, String message, Throwable cause) {
        super(message, cause);
        this.owner = owner;
    }
}
