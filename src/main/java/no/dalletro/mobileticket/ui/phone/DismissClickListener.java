/*
 * Negative-button handler for the delete-code dialog: dismisses it and leaves the profile's codes
 * unchanged.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.DialogInterface;

class DismissClickListener implements
		DialogInterface.OnClickListener {
	final DeleteCodeDialogFragment owner;

	DismissClickListener(DeleteCodeDialogFragment deleteCodeDialogFragment) {
		owner = deleteCodeDialogFragment;
	}

	@Override
	public void onClick(final DialogInterface dialog, int which) {
		owner.dismiss();
	}
}
