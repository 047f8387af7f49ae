/*
 * Handles the delete-card dialog's OK button by calling deleteCard on the profile fragment the
 * dialog stored in onCreateDialog.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.DialogInterface;

class DeleteCardOkListener implements DialogInterface.OnClickListener {

	final DeleteCardDialogFragment dialog;
	
	DeleteCardOkListener(DeleteCardDialogFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override public void onClick(DialogInterface dialog, int which) {
		this.dialog.profileFragment.deleteCard();
	}
}
