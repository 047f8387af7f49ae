/*
 * Click handler for a fee row's minus button in BusStopFragment. The button's parent is the row
 * view, and its Integer tag is the index into owner.fees. The count shown in the row decides
 * whether anything changes. It then decrements the Fee, rebuilds the row's label and count, stores
 * the fee back, and asks the owner to convert to a family ticket and then recompute the total.
 */
package no.dalletro.mobileticket.ui.phone;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.konkurrenten.R;

class TicketDecreaseListener implements OnClickListener {
	final BusStopFragment owner;
	
	TicketDecreaseListener(BusStopFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		View rowView = (View) v.getParent();
		// The tag must be an Integer row index set when the row was built; any other tag fails the
		// cast.
		int position = (Integer) v.getTag();
		int amount = Integer.parseInt(((TextView) rowView
				.findViewById(R.id.TextView_TicketAmount)).getText().toString());

		// The gate uses the number displayed in the row, not the Fee's own count, so a row showing
		// 0 is left untouched.
		if (amount > 0) {
			Fee objectTicketType = owner.fees.get(position);
			// The price shown is the ticket count times
			// getPriceInUnits. For example, 2 at 120 gives "240,-".
			objectTicketType.count -= 1;

			String price = objectTicketType.getCount()* objectTicketType.getPriceInUnits(owner.roundTripCheckBox.isChecked()) + ",-";
			
			String ticketText = ""; 
			// The label name comes from the string resource that Fee.typeNames maps the
			// description to; any exception from that lookup falls back to the fee's own name.
			try {
				ticketText = owner.getString(Fee.typeNames.get(objectTicketType.description)) + "  " + price;
			} catch (Exception e) {
				ticketText = objectTicketType.getName() + "  " + price;
			}
			
			// A name like "Student (with ID)" splits at the first parenthesis. "Student " plus the
			// price goes in the main label, and "(with ID)" goes in the small description view.
			// Because the name contains "(", the split always yields a second element.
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

			((TextView) rowView.findViewById(R.id.TextView_TicketAmount))
					.setText(String.valueOf(objectTicketType.count));

			((TextView) rowView.findViewById(R.id.TextView_TicketDescription))
					.setText(ticketText);

			owner.fees.set(position,
					objectTicketType);
			
			// Family-ticket conversion runs before updateTotal, so the total reflects any
			// conversion.
			owner.convertToFamilyTicket();
			
			owner.updateTotal();
		}
	}
}
