/*
 * Handles a click on the CANCEL button of an OkCancelDialog. It reports the cancel to the dialog's
 * cancelListener, then dismisses the dialog.
 */
package no.dalletro.mobileticket.dialog;

import android.view.View;

/**
 * Click listener for <b>CANCEL</b> button in {@link OkCancelDialog}.
 *
 */
class CancelButtonListener implements View.OnClickListener {
    final OkCancelDialog fragment;

    CancelButtonListener(OkCancelDialog fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(final View view) {
        fragment.cancelListener.onCancel();
        fragment.dismiss();
    }
}
