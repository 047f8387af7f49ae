/*
 * Handles the Confirm button of a FeeTypeDialog by passing the current checkbox selection to the
 * dialog's listener, then dismissing.
 */
package no.dalletro.mobileticket.dialog;

import android.view.View;

/**
 * Click listener for Confirm button.
 *
 */
class ConfirmClickListener implements View.OnClickListener {
    final FeeTypeDialog fragment;
	ConfirmClickListener(final FeeTypeDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view) {
		// Must run before the callback, or the listener would receive the previous contents of
		// selectedFees.
		fragment.collectSelection();
		fragment.listener.onFeesSelected(fragment.selectedFees);
		fragment.dismiss();
	}
}
