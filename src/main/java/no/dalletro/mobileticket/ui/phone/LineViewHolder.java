/*
 * Caches the standard text1 view of one line row, so each bind only maps the cursor's current row
 * to a TicketOrder and sets its text.
 */
package no.dalletro.mobileticket.ui.phone;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import no.dalletro.mobileticket.data.model.TicketOrder;
import no.dalletro.util.LineMapper;

class LineViewHolder {
    final PeriodTicketFragment fragment;
    private TextView label;

    public LineViewHolder(PeriodTicketFragment fragmentIn, View rowView) {
        fragment = fragmentIn;
        // android.R.id.text1 is the label inside the inflated dropdown item layout.
        label = (TextView) rowView.findViewById(android.R.id.text1);
    }

    /**
     * The label shows the name of the TicketOrder mapped from the current row.
     */
    public void bindLine(Cursor cursor) {
        TicketOrder line = LineMapper.lineFromCursor(cursor);
        label.setText(line.name);
    }
}
