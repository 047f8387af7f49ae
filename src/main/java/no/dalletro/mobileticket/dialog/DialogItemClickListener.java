/*
 * Handles a click on a dialog list row by dismissing the dialog, then passing the position, the
 * row's TextView text and the owner's isAirport flag to owner.listener.
 */
package no.dalletro.mobileticket.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class DialogItemClickListener implements AdapterView.OnItemClickListener {
    private final Dialog dialog;
    final TimetableDialog owner;

    DialogItemClickListener(TimetableDialog owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        dialog.dismiss();
        owner.listener.onSelect(position, ((TextView) view).getText().toString(), owner.isAirport);
    }
}
