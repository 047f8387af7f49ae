/*
 * Callback reporting a ticket the user selected from a list.
 */
package no.dalletro.mobileticket.ui.phone;

import no.dalletro.mobileticket.data.model.Ticket;

public interface TicketListener {
	public void onTicketSelected(Ticket ticket);
}
