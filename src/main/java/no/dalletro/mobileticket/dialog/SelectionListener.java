/*
 * Callback that receives a chosen position, its text and the airport flag.
 */
package no.dalletro.mobileticket.dialog;

public interface SelectionListener {
		public void onSelect(int position, String value, boolean isAirport);       
    }
