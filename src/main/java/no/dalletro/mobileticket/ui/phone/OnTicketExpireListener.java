/*
 * Callback the host activity implements; the countdown timer calls it with true when a ticket's
 * time runs out.
 */
package no.dalletro.mobileticket.ui.phone;

import no.dalletro.mobileticket.data.model.Ticket;

public interface OnTicketExpireListener
{

	public void onTicketExpired(Ticket ticket, Boolean isExpired);
}
