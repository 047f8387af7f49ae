/*
 * Handles the cancel button of a PinInputDialog. It hides the soft keyboard, then dismisses the
 * dialog without calling either PIN callback.
 */
package no.dalletro.mobileticket.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Click listener for cancel button in PinInputDialog.
 *
 */
class PinCancelClickListener implements View.OnClickListener {
    private final Dialog dialog;
    final PinInputDialog fragment;
	PinCancelClickListener(final PinInputDialog fragment, final Dialog dialog) {
		this.fragment = fragment;
        this.dialog = dialog;
	}

	@Override
	public void onClick(final View view) {
		InputMethodManager mgr = (InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	// The token comes from the view holding focus in the dialog's window. Hiding goes through
    	// the input method service of the fragment's activity.
    	mgr.hideSoftInputFromWindow(fragment.getDialog().getWindow().getCurrentFocus().getWindowToken(), 0);

        dialog.dismiss();
	}
}
