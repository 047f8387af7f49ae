/*
 * Carries an IOException raised while adding a ticket as a datadroid CustomRequestException,
 * together with the processor that threw it.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class TicketAddIoException extends CustomRequestException {
    final TicketAddProcessor processor;
    TicketAddIoException(TicketAddProcessor processor, String message, Throwable cause) {
        super(message, cause);
        this.processor = processor;
    }
}
