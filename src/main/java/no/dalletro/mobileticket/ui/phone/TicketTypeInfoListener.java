/*
 * Opens an information dialog for the fee captured when refreshFeeRows built its row.
 */
package no.dalletro.mobileticket.ui.phone;

import android.view.View;
import android.view.View.OnClickListener;

import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.dialog.OkCancelDialog;
import no.dalletro.mobileticket.konkurrenten.R;

class TicketTypeInfoListener implements OnClickListener {
	private final Fee fee;
	final TicketPurchaseFragment owner;
	
	TicketTypeInfoListener(TicketPurchaseFragment owner, Fee fee) {
		this.owner 	= owner;
		this.fee	= fee;
	}
	
	@Override
	public void onClick(View v) {
		Fee ticketTypeInfo = (Fee) v.getTag();

		// A null description opens nothing. A non-null one keys Fee.typeDescriptions for the text
		// resource.
		if (this.fee.description != null) {
			// Stored in the owner and targeted at it, so the dialog's result goes to that
			// fragment.
			owner.feeInfoDialog = OkCancelDialog.newInstance(
					owner.getString(R.string.dialog_title_ticket_information), owner
							.getString((Fee.typeDescriptions
									.get(this.fee.description))), false);
			owner.feeInfoDialog.setTargetFragment(owner, 0);

			owner.feeInfoDialog.show(owner.getActivity().getSupportFragmentManager(), "fee info");
		}
	}
	
}
