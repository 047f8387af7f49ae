/*
 * Click handler for the plus button of a row built by refreshFeeRows. It increments the fee at the
 * button's Integer tag in owner.selectedFees, rebuilds the row's label and count, and recomputes
 * the owner's total.
 */
package no.dalletro.mobileticket.ui.phone;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.konkurrenten.R;

class TicketTypeIncreaseListener implements OnClickListener {

	private final Fee fee;
	final TicketPurchaseFragment owner;
	
	TicketTypeIncreaseListener(TicketPurchaseFragment owner, Fee fee) {
		this.owner 	= owner;
		this.fee	= fee;
	}

	@Override
	public void onClick(View v) {
		
		View rowView = (View) v.getParent();

		int position = (Integer) v.getTag();
		Fee objectTicketType = (Fee) owner.selectedFees
				.get(position);

		// The count has no upper limit.
		objectTicketType.count += 1;
		
		
		// Count 2 at unit price 50 gives "100,-" after the name from the captured fee's
		// description.
		String ticketText = owner.getString(Fee.typeNames.get(this.fee.getDescription())) + "  " + 
			 objectTicketType.getCount()* objectTicketType.getPriceInUnits(false) + ",-";
		
		((TextView) rowView.findViewById(R.id.TextView_TicketDescription)).setText(ticketText);
		
		((TextView) rowView.findViewById(R.id.TextView_TicketAmount)).setText(
				String.valueOf(objectTicketType.count));
		
		owner.selectedFees.set(position,
				objectTicketType);
		
		owner.updateTotal();
	}
}
