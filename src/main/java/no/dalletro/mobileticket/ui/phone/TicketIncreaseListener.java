/*
 * Click handler for a fee row's plus button in BusStopFragment. It finds the Fee through the
 * button's Integer tag in owner.fees and increments its count without an upper limit. It rebuilds
 * the row label from the count times the unit price, with round trip taken from the owner's
 * checkbox, and updates the count text. It stores the fee back, then runs family-ticket conversion
 * followed by updateTotal.
 */
package no.dalletro.mobileticket.ui.phone;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.konkurrenten.R;

class TicketIncreaseListener implements OnClickListener {

	final BusStopFragment owner;
	
	TicketIncreaseListener(BusStopFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		View rowView = (View) v.getParent();
		int position = (Integer) v.getTag();
		Fee objectTicketType = owner.fees.get(position);

		objectTicketType.count += 1;

		String price = objectTicketType.getCount()* objectTicketType.getPriceInUnits(owner.roundTripCheckBox.isChecked()) + ",-";
		String ticketText = "";
		try {
			// Any failure resolving the name resource falls back to the fee's own name.
			ticketText = owner.getString(Fee.typeNames.get(objectTicketType.description)) + "  " + price;
		} catch (Exception e) {
			ticketText = objectTicketType.getName() + "  " + price;
		}
		// For a name like "Child (4-15)", "Child " plus the price goes in the main label and
		// "(4-15)" goes in the now visible small view.
		if (objectTicketType.getName().contains("(")) {
			String[] nameParts = objectTicketType.getName().split("\\(", -1);
			if (nameParts != null && nameParts.length > 0) {
				ticketText = nameParts[0] + " " + price;
				TextView smallView = ((TextView) rowView
						.findViewById(R.id.TextView_TicketDescription_small));
				smallView.setVisibility(TextView.VISIBLE);
				smallView.setText("("+nameParts[1]);
						
			}
		}
		
		((TextView) rowView.findViewById(R.id.TextView_TicketDescription))
				.setText(ticketText);
		
		((TextView) rowView.findViewById(R.id.TextView_TicketAmount))
				.setText(String.valueOf(objectTicketType.count));

		owner.fees.set(position,
				objectTicketType);
		
		owner.convertToFamilyTicket();
		
		owner.updateTotal();
	}
	
}
