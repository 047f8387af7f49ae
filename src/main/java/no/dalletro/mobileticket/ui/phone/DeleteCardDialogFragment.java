package no.dalletro.mobileticket.ui.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import no.dalletro.mobileticket.konkurrenten.R;

/**
 * An alert dialog that prompts the user to delete their card
 */

@SuppressLint("ValidFragment")
public class DeleteCardDialogFragment extends DialogFragment {

	/**
	 * The profile fragment passed in, kept as the target fragment so that a recreated dialog finds
	 * it again; the OK button runs deleteCard on it.
	 */
	UserProfileUserDetailsFragment profileFragment;
	
	public DeleteCardDialogFragment() {
	}
	
	public DeleteCardDialogFragment(UserProfileUserDetailsFragment fragment){
		setTargetFragment(fragment, 0);
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        profileFragment = (UserProfileUserDetailsFragment) getTargetFragment();
        // OK deletes the card through the profile fragment; Cancel only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete_card)
                .setMessage(R.string.dialog_message_are_you_sure_you_want_to_delete_card)
                .setPositiveButton(R.string.button_label_ok,
                        new DeleteCardOkListener(this))
                .setNegativeButton(R.string.button_label_cancel,
                        new DeleteCardCancelListener(this))
                .create();
    }
    
}
