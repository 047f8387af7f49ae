/*
 * Implemented by the host activity to receive the ticket being bought.
 */
package no.dalletro.mobileticket.ui.phone;

import no.dalletro.mobileticket.data.model.Ticket;

public interface OnBuyListener {
	public void onBuy(Ticket ticket);
}
