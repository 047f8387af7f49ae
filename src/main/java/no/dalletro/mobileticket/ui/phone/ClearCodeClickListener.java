/*
 * Positive-button handler for the delete-code dialog: clears on the profile fragment the code that
 * the last dialog tag names, then confirms the change.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.DialogInterface;

class ClearCodeClickListener implements
		DialogInterface.OnClickListener {
	final DeleteCodeDialogFragment owner;

	ClearCodeClickListener(DeleteCodeDialogFragment deleteCodeDialogFragment) {
		owner = deleteCodeDialogFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Tags match case-insensitively; an unmatched tag clears nothing but still reaches
		// confirmChanges below.
		if (UserProfileUserDetailsFragment.lastDialogTag.equalsIgnoreCase("delete_eurobonus"))
			owner.profileFragment.eurobonusCode = "<NULL>";
		else if (UserProfileUserDetailsFragment.lastDialogTag.equalsIgnoreCase("delete_discount_code"))
			owner.profileFragment.discountCode = "<NULL>";
		owner.profileFragment.confirmChanges();
	}
}
