package no.dalletro.mobileticket.ui.phone;

import android.widget.TextView;

/**
 * Holds the label view of a spinner drop-down row.
 *
 */
public class ViewHolder {
	/**
	 * BusStopAdapter sets this on each bind, from android.R.id.text1.
	 */
	public TextView label;
}
