/*
 * Builds an error dialog about the app version with a title, a message and one update button whose
 * click goes to an UpdateClickListener given this fragment.
 */
package no.dalletro.mobileticket;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import no.dalletro.mobileticket.konkurrenten.R;

public class VersionErrorDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		return builder
				.setTitle(R.string.dialog_error_title_version_error)
				.setMessage(R.string.dialog_error_message_version_error)
				.setPositiveButton(R.string.user_update,
						new UpdateClickListener(this)).create();
	}

}
