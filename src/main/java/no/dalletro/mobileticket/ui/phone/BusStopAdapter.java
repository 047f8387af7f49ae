/*
 * Cursor adapter for a bus stop spinner in a BusStopFragment. Each drop-down row reads its stop
 * from the cursor and shows the stop name. It also greys out the stops that would give an invalid
 * trip. The rule depends on which spinner the adapter fills: the "from" spinner checks against the
 * fragment's toStopOrder, and the other spinner checks against fromStopOrder.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.dalletro.mobileticket.data.model.BusStop;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.BusStopMapper;

public class BusStopAdapter extends SimpleCursorAdapter {
	/**
	 * Supplies the inflater, the "from" spinner and the current from and to stop orders that
	 * getDropDownView reads on each call.
	 */
	final BusStopFragment fragment;
	/**
	 * Holds the stop of the row most recently built by getDropDownView.
	 */
	BusStop busStop;
	/**
	 * Compared with the id of the fragment's fromBusStopSpinner to choose which ordering rule
	 * applies.
	 */
	int spinnerId;
	/** Creates a new BusStopAdapter.
	 * 
	 * @param fragment the fragment this adapter belongs to
	 * @param spinnerId id of the spinner this adapter fills
	 */
	public BusStopAdapter(BusStopFragment fragment, Context context, int layout, Cursor c, String[] from,
			int[] to, int flags, int spinnerId) {
		
		super(context, layout, c, from, to, flags);
		this.fragment 	= fragment;
		this.spinnerId 	= spinnerId;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup group) {
		return super.getView(position, view, group);
	}
	
	/** Gets the bus stop at the given row.
	 * 
	 * @param position
	 * @return the bus stop
	 */
	public BusStop getBusStop(int position) {
		// Reads the row at position from whatever cursor the adapter currently holds.
		return BusStopMapper.readStopAt(getCursor(), position, false);
	}
	
	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		busStop = getBusStop(position);
		
		// A new row gets a ViewHolder in its tag; a recycled row reuses its holder, but the label
		// is looked up again.
		if(view == null) {
			view = fragment.inflater.inflate(R.layout.list_item_spinner_company_text_color,
					null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.label = (TextView) view.findViewById(android.R.id.text1);
			viewHolder.label.setText(busStop.name);
			view.setTag(viewHolder);
		} else {
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			viewHolder.label = (TextView) view
					.findViewById(android.R.id.text1);
			viewHolder.label.setText(busStop.name);
		}

		// For the "from" spinner, stops at or after the chosen destination are disabled and dimmed
		// to 0.3 alpha. With toStopOrder 5, a stop with order 5 is dimmed and one with order 4 is
		// enabled.
		if (spinnerId == fragment.fromBusStopSpinner.getId()) {
			if (busStop.sortOrder >= fragment.toStopOrder) {
				view.setEnabled(false);
				view.setClickable(true);
				view.setAlpha(0.3f);
			} else {
				view.setEnabled(true);
				view.setClickable(false);
				view.setAlpha(1f);
			}
		} else {
			// For the destination spinner the rule is mirrored: with fromStopOrder 3, stops with
			// order 3 or less are dimmed.
			if (busStop.sortOrder <= fragment.fromStopOrder) {
				view.setEnabled(false);
				view.setClickable(true);
				view.setAlpha(0.3f);
			} else {
				view.setEnabled(true);
				view.setClickable(false);
				view.setAlpha(1f);
			}
		}

		
		return view;
	}
	
}
