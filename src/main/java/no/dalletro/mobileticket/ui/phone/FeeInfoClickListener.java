package no.dalletro.mobileticket.ui.phone;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.dialog.OkCancelDialog;
import no.dalletro.mobileticket.konkurrenten.R;

/**
 * Shows the information dialog for the fee stored as the clicked view's tag. The dialog is hosted
 * by the owning bus stop fragment.
 */
class FeeInfoClickListener implements OnClickListener {
	final BusStopFragment owner;
	
	FeeInfoClickListener(BusStopFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		Fee ticketTypeInfo = (Fee) v.getTag();

		// A null or empty description opens no dialog. A non-empty one is the key into
		// Fee.typeDescriptions that picks the text resource.
		if (ticketTypeInfo.description != null && !TextUtils.isEmpty(ticketTypeInfo.description)) {
			owner.feeInfoDialog = OkCancelDialog.newInstance(
					owner.getString(R.string.dialog_title_ticket_information), owner
							.getString((Fee.typeDescriptions
									.get(ticketTypeInfo.description))), false);
			// The owner becomes the dialog's target fragment, with request code 0.
			owner.feeInfoDialog.setTargetFragment(owner, 0);

			owner.feeInfoDialog.show(owner.getActivity().getSupportFragmentManager(), "fee info");
		}
	}
	
}
