/*
 * Lets a click anywhere on a fee row toggle that row's ticket checkbox. It finds the checkbox
 * inside the clicked row and simulates a click on it.
 */
package no.dalletro.mobileticket.dialog;

import android.view.View;
import android.widget.CheckBox;

import no.dalletro.mobileticket.konkurrenten.R;

/**
 * Click listener for ticket checkbox.
 *
 */
class CheckBoxClickListener implements View.OnClickListener {
	final FeeCursorAdapter adapter;
    CheckBoxClickListener(final FeeCursorAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View view) {
        final CheckBox box = (CheckBox) view.findViewById(R.id.checkbox_ticket_selected);
        // performClick flips the checked state and runs any click listener on the box, as a user
        // tap would.
        box.performClick();
    }
}
