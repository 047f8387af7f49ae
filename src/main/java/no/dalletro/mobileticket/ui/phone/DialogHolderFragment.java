/*
 * Wraps a ready-made Dialog in a DialogFragment so the fragment manager can show it.
 */
package no.dalletro.mobileticket.ui.phone;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DialogHolderFragment extends
		DialogFragment {

	private Dialog dialog = null;

	/**
	 * Call before the fragment is shown, or onCreateDialog returns null.
	 */
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return this.dialog;
	}

}
