package no.dalletro.mobileticket.dialog;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

/**
 * Click listener for the default dialog that also finish the parent Activity when clicked.
 *
 */
class FinishOnClickListener implements DialogInterface.OnClickListener {
    /**
     * Whether to finish is fixed at construction. The clicked button index is ignored.
     */
    private final FragmentActivity activity;
    private final boolean finishOnClick;

    /**
     * Constructor.
     * @param finishOnClick whether this dialog should finish its parent activity
     * @param activity the parent activity
     */
    FinishOnClickListener(final boolean finishOnClick, final FragmentActivity activity) {
        this.finishOnClick = finishOnClick;
        this.activity = activity;
    }

    /**
     * Internal on click event.
     *
     * @param dialog - internal type
     * @param which - internal type
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (finishOnClick) {
            activity.finish();
        }
    }
}
