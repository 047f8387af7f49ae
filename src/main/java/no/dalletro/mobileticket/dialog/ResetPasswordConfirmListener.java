/*
 * Validates the e-mail typed into ResetPasswordDialogFragment's field. The dialog stays open until
 * the input passes. Empty input is checked first and badly formed addresses second, and each sets
 * its own error on the field. Valid input hides the keyboard, is passed to the fragment's
 * OnSendResetPasswordListener, and closes the dialog.
 */
package no.dalletro.mobileticket.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.StringUtils;

class ResetPasswordConfirmListener implements View.OnClickListener {
	private final Dialog dialog;
	final ResetPasswordDialogFragment owner;
	
	ResetPasswordConfirmListener(ResetPasswordDialogFragment owner, Dialog dialog){
		this.owner = owner;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
	    boolean bFailedValidation = false; 
		
	    if (StringUtils.isEmpty(owner.newValueEditText.getText().toString())) {
			owner.newValueEditText.setError(owner.getString(R.string.empty_emailaddress_error_msg));
			bFailedValidation = true;
		}
	    
		else if (!StringUtils.isValidEmail(owner.newValueEditText.getText().toString())) {
			owner.newValueEditText.setError(owner.getString(R.string.invalid_emailaddress_error_msg));
			bFailedValidation = true;
		}
		
		// On failure nothing else runs, so the dialog stays open showing the field's error.
		if (!bFailedValidation) {		
			//hide the keyboard
			imm.hideSoftInputFromWindow(owner.getDialog().getCurrentFocus().getWindowToken(), 0);
			owner.listener.sendResetPassword(owner.newValueEditText.getText().toString());
			dialog.dismiss();
		}
	}
}
