/*
 * Click handler for the minus button of a row built by refreshFeeRows. The button's Integer tag
 * indexes owner.selectedFees, and the count displayed in the row gates the decrement. The label
 * takes its name from the fee captured at construction, and its price from the list entry's count
 * times the single-trip unit price.
 */
package no.dalletro.mobileticket.ui.phone;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.konkurrenten.R;

class TicketTypeDecreaseListener implements OnClickListener {

	private final Fee fee;
	final TicketPurchaseFragment owner;
	
	TicketTypeDecreaseListener(TicketPurchaseFragment owner, Fee fee) {
		this.owner 	= owner;
		this.fee	= fee;
	}

	@Override
	public void onClick(View v) {
		View rowView = (View) v.getParent();
		
		int position = (Integer) v.getTag();
		
		int amount = Integer.parseInt(((TextView) rowView
				.findViewById(R.id.TextView_TicketAmount)).getText().toString());

		Fee objectTicketType = (Fee) owner.selectedFees
				.get(position);
		
		// The decrement happens only when the row shows more than 0.
		if (amount > 0) {

			objectTicketType.count -= 1;

			// A count of 0 or less is displayed as "0".
			if (objectTicketType.count > 0)
				((TextView) rowView.findViewById(R.id.TextView_TicketAmount))
					.setText(String.valueOf(objectTicketType.count));
			else
				((TextView) rowView.findViewById(R.id.TextView_TicketAmount))
					.setText("0");

			String ticketText = owner.getString(Fee.typeNames.get(this.fee.getDescription())) + "  " + 
				 objectTicketType.getCount()* objectTicketType.getPriceInUnits(false) + ",-";
			
			((TextView) rowView.findViewById(R.id.TextView_TicketDescription))
					.setText(ticketText);

		}

		// The fee is stored back and the total recomputed even when the count did not change.
		owner.selectedFees.set(position,
				objectTicketType);
		
		owner.updateTotal();
	}
}
