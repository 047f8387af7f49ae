/*
 * Handles the OK button of ErrorDialogFragment by dismissing the dialog and, when the arguments
 * carry should_finish as true, finishing the hosting activity.
 */
package no.dalletro.mobileticket.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

class ErrorDialogOkListener implements View.OnClickListener {

	private final Dialog dialog;
	final ErrorDialogFragment owner;
	private final Bundle arguments;
	
	ErrorDialogOkListener(ErrorDialogFragment owner, Dialog dialog, Bundle arguments){
		this.owner = owner;
		this.dialog = dialog;
		this.arguments = arguments;
	}
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		
		// getBoolean returns false for a missing key, so without the flag the activity stays open.
		if (arguments.getBoolean("should_finish"))
        {
			owner.getActivity().finish();
        }

	}

}
