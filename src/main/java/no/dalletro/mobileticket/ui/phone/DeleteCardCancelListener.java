/*
 * Handles the Cancel button of the delete-card dialog by dismissing that dialog fragment, leaving
 * the card untouched.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.DialogInterface;

class DeleteCardCancelListener implements DialogInterface.OnClickListener {

	final DeleteCardDialogFragment dialog;
	
	DeleteCardCancelListener(DeleteCardDialogFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
	}
}
