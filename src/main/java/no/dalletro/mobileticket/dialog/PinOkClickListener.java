/*
 * Handles the OK button of a PinInputDialog and picks its action from the dialog type, which is
 * stored as an enum ordinal. For PINCODE it hashes the entered text, compares it with originalPin,
 * and calls the ok or the failed callback. For INPUT it passes the raw text on. For
 * INPUT_EUROBONUS it passes the text on only when it matches the code pattern. A local flag
 * decides at the end whether the dialog closes.
 */
package no.dalletro.mobileticket.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.Digest;
import no.dalletro.util.ToastHelper;

/**
 * Click listener for ok button in PinInputDialog.
 *
 */
class PinOkClickListener implements View.OnClickListener {
    private final Dialog dialog;
    final PinInputDialog fragment;
	PinOkClickListener(final PinInputDialog fragment, final Dialog dialog) {
		this.fragment = fragment;
        this.dialog = dialog;
	}
	
	@Override
	public void onClick(final View arg0) {
        // Only the Eurobonus branch with a non-matching code leaves this false, which keeps the
        // dialog open so the user can correct the input.
        boolean dismiss = false;
        /* Check which type of dialog this is */
        if (PinDialogType.PINCODE.ordinal() == fragment.dialogType) {
          try {
            InputMethodManager mgr = (InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // An empty entry fails at once without hashing. Otherwise Digest.hash, called with 0
            // as its second argument, must return a string equal to originalPin.
            if (!fragment.pinInput.getText().toString().isEmpty() && (fragment.originalPin.equals(Digest.hash(fragment.pinInput.getText().toString(), 0)))) {
            	mgr.hideSoftInputFromWindow(fragment.getDialog().getWindow().getCurrentFocus().getWindowToken(), 0);
                // On a match the entered PIN is not passed on; the callback receives an empty
                // string.
                fragment.okCallback.onOk(fragment.dialogType, "");
            	dismiss = true;
            }
            else {
            	mgr.hideSoftInputFromWindow(fragment.getDialog().getWindow().getCurrentFocus().getWindowToken(), 0);
            	fragment.failedCallback.onFailed();
            	dismiss = true;
            }
          } catch (NoSuchAlgorithmException e) {
            // A hashing error shows a toast and closes the dialog without calling either callback.
            ToastHelper.showToast(fragment.getActivity(), fragment.getString(R.string.invalid_pin_confirmation_title), "Error occured during password comparement", null);
            dismiss = true;
          } catch (UnsupportedEncodingException e) {
            ToastHelper.showToast(fragment.getActivity(), fragment.getString(R.string.invalid_pin_confirmation_title), "Error occured during password comparement", null);
            dismiss = true;

          }
        } else if (PinDialogType.INPUT.ordinal() == fragment.dialogType) {
          
          fragment.okCallback.onOk(fragment.dialogType, fragment.pinInput.getText().toString());
          dismiss = true;
        } else if (PinDialogType.INPUT_EUROBONUS.ordinal() == fragment.dialogType) {
        	final String userInput = fragment.pinInput.getText().toString();
        	if (!fragment.isEurobonusCode(userInput)) {
        		ToastHelper.showToast(fragment.getActivity(), fragment.getActivity().getString(R.string.title_wrong_eurobonus_code), fragment.getActivity().getString(R.string.wrong_errorbonus_code), null);
        	}
        	else {
        		fragment.okCallback.onOk(fragment.dialogType, fragment.pinInput.getText().toString());
            	dismiss = true;
        	}  	
        } else {
          dismiss = true;
        }
        if (dismiss) {

        	dialog.dismiss();
        }
	}
}
