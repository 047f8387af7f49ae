/*
 * Handles the Cancel button of a FeeTypeDialog by dismissing it. The selection is not collected
 * and the fee selection listener is not called.
 */
package no.dalletro.mobileticket.dialog;

import android.view.View;

/**
 * Click listener for Cancel button.
 *
 */
class FeeCancelClickListener implements View.OnClickListener {
	final FeeTypeDialog fragment;
    FeeCancelClickListener(final FeeTypeDialog fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(final View view) {
        fragment.dismiss();
    }
}
