/*
 * Closes the reset-password dialog. It first hides the soft keyboard, using the window token of
 * whichever view has focus inside the fragment's dialog.
 */
package no.dalletro.mobileticket.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ResetPasswordCancelListener implements View.OnClickListener {
	private final Dialog dialog;
	final ResetPasswordDialogFragment owner;
	
	ResetPasswordCancelListener(ResetPasswordDialogFragment owner, Dialog dialog){
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		//hide the keyboard
		imm.hideSoftInputFromWindow(owner.getDialog().getCurrentFocus().getWindowToken(), 0);
		dialog.dismiss();
	}
}
