/*
 * Asks the user to confirm deleting either a EuroBonus card or a discount code, and picks the
 * dialog's title and message from the tag it was last shown with. The overridden show stores that
 * tag in the profile fragment's static lastDialogTag, and onCreateDialog reads it back, so the tag
 * has to be stored before the dialog is built.
 */
package no.dalletro.mobileticket.ui.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import no.dalletro.mobileticket.konkurrenten.R;

@SuppressLint("ValidFragment")
public class DeleteCodeDialogFragment extends DialogFragment {
	
	/**
	 * Both texts stay empty when the stored tag matches neither known value.
	 */
	private String dialogTitle = "";
	private String dialogMessage = "";
	
	/**
	 * Kept as the target fragment so that a recreated dialog finds it again.
	 */
	UserProfileUserDetailsFragment profileFragment;
	
	public DeleteCodeDialogFragment() {
	}
	
	public DeleteCodeDialogFragment(UserProfileUserDetailsFragment fragment){
		setTargetFragment(fragment, 0);
	}
	
    @Override
    public void show(FragmentManager fragmentManager, String lastDialogTag) {
    	super.show(fragmentManager, lastDialogTag);
    	// super.show only commits the fragment transaction, which runs later, so the tag stored
    	// here is already in place by the time onCreateDialog runs.
    	UserProfileUserDetailsFragment.lastDialogTag = lastDialogTag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	profileFragment = (UserProfileUserDetailsFragment) getTargetFragment();
    	
    	// Matching ignores case, and because the tag is static, a recreated dialog uses the tag of
    	// whichever delete dialog was shown most recently.
    	if (UserProfileUserDetailsFragment.lastDialogTag.equalsIgnoreCase("delete_eurobonus")) {
    		dialogTitle = getActivity().getString(R.string.delete_eurobonus_card);
    		dialogMessage = getActivity().getString(R.string.are_you_sure_you_want_to_delete_eurobonus_card);
    		
    	} else if (UserProfileUserDetailsFragment.lastDialogTag.equalsIgnoreCase("delete_discount_code")) {
    		dialogTitle = getActivity().getString(R.string.delete_discount_card);
    		dialogMessage = getActivity().getString(R.string.are_you_sure_you_want_to_delete_discount_code);
    	}
    	
        return new AlertDialog.Builder(getActivity())
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setPositiveButton(R.string.button_label_ok,
                        new ClearCodeClickListener(this))
                .setNegativeButton(R.string.button_label_cancel,
                        new DismissClickListener(this))
                .create();
    }
}
