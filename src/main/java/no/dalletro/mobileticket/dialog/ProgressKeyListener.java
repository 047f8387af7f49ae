/*
 * Finishes the activity when back is pressed on a progress dialog whose finishOnCancel flag is
 * true. Other keys, and back when the flag is false, are ignored.
 */
package no.dalletro.mobileticket.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ProgressKeyListener implements DialogInterface.OnKeyListener {
	private final boolean finishOnCancel;
	final ProgressDialogFragment owner;
	
	ProgressKeyListener(ProgressDialogFragment owner, boolean finishOnCancel){
		this.owner = owner;
		this.finishOnCancel = finishOnCancel;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && finishOnCancel) {
            owner.getActivity().finish();
        }
		// Returning false leaves the event unconsumed, so the dialog still applies its normal back
		// behaviour.
		return false;
	}

}
