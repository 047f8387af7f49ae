/*
 * Runs the forgot-password action by calling the owner's OnForgotPasswordListener and only then
 * dismissing the dialog.
 */
package no.dalletro.mobileticket.dialog;

import android.app.Dialog;
import android.view.View;

class ForgotPasswordOkListener implements View.OnClickListener {
	private final Dialog dialog;
	final ForgotPasswordDialogFragment owner;
	ForgotPasswordOkListener(ForgotPasswordDialogFragment owner, Dialog dialog){
		this.owner = owner;
		this.dialog = dialog;

	}
		
		
	@Override
	public void onClick(View v) {
		owner.listener.onForgotPassword();
		dialog.dismiss();		
	}

}
