/*
 * Handles a click on the OK button of an OkCancelDialog. It calls the dialog's okListener, then
 * dismisses the dialog.
 */
package no.dalletro.mobileticket.dialog;

import android.view.View;

/**
 * Click listener for <b>OK</b> button in {@link OkCancelDialog}.
 *
 */
class OkButtonListener implements View.OnClickListener {
    final OkCancelDialog fragment;

    OkButtonListener (OkCancelDialog fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.okListener.onOk();
        fragment.dismiss();
    }
}
