/*
 * Closes the forgot-password dialog when cancel is pressed, without calling the fragment's
 * OnForgotPasswordListener.
 */
package no.dalletro.mobileticket.dialog;

import android.app.Dialog;
import android.view.View;

class ForgotPasswordCancelListener implements View.OnClickListener {
	private final Dialog dialog;
	final ForgotPasswordDialogFragment owner;
	
	ForgotPasswordCancelListener(ForgotPasswordDialogFragment owner, Dialog dialog){
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
