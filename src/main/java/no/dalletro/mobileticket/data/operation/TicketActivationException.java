/*
 * Carries a service error from a ticket activation that did not come from the offline activation
 * service, and keeps the operation that raised it.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class TicketActivationException extends CustomRequestException  {

    final TicketActivationOperation operation;

    TicketActivationException(TicketActivationOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }
    
}
