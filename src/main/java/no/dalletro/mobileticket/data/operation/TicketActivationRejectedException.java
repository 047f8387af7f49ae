/*
 * Raised when the server rejects an activation sent by the offline activation service, and keeps
 * the TicketActivationOperation involved.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class TicketActivationRejectedException extends CustomRequestException {

    final TicketActivationOperation operation;

    TicketActivationRejectedException(TicketActivationOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }

}
