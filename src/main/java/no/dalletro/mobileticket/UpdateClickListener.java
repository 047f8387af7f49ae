/*
 * Dialog button listener that builds a view intent from the store URL prefix followed by this
 * app's package name, and lets the system choose what opens it.
 */
package no.dalletro.mobileticket;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import no.dalletro.mobileticket.config.ApiUrls;

/**
 * Opens the app's store page for the forced update and closes the screen.
 */
class UpdateClickListener implements DialogInterface.OnClickListener {
	final VersionErrorDialogFragment fragment;

	UpdateClickListener(VersionErrorDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The activity is looked up at click time, so it is whichever activity the fragment is
		// attached to then.
		FragmentActivity activity = fragment.getActivity();
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(ApiUrls.playStoreUrl + activity.getPackageName())));
		// Finishing after the start leaves the store in front.
		activity.finish();
	}
}
