/*
 * Callback through which a ticket screen asks its host to activate a ticket.
 */
package no.dalletro.mobileticket.ui.phone;

import no.dalletro.mobileticket.data.model.Ticket;

public interface OnTicketActivatedListener {
	public void activateTicket(Ticket ticket);
}
