/*
 * Callback the hosting activity implements to receive the filled ticket when the user buys.
 */
package no.dalletro.mobileticket.ui.phone;

import no.dalletro.mobileticket.data.model.Ticket;

public interface OnBuyTicketListener {
    public void onBuyTicket(Ticket ticket);
}
