/*
 * Backs the line spinner with a cursor of line rows in the same way as the fee adapter: newView
 * inflates a dropdown row and tags it with a LineViewHolder, bindView fills it from the cursor,
 * and getLine maps a position back to a TicketOrder.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import no.dalletro.mobileticket.data.model.TicketOrder;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.LineMapper;

class LineSpinnerAdapter extends CursorAdapter {

    final PeriodTicketFragment fragment;
    Context context;

    public LineSpinnerAdapter(PeriodTicketFragment fragm, Context context, Cursor c) {
        super(context, c);
        fragment = fragm;
        this.context = context;
    }

    /**
     * Returns null when the position lies outside the cursor; otherwise LineMapper maps the row
     * there.
     */
    public TicketOrder getLine(int position) {
        Cursor c = getCursor();
        return c.moveToPosition(position) ? LineMapper.lineFromCursor(c) : null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        LineViewHolder holder = (LineViewHolder) view.getTag();
        holder.bindLine(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is inflated with no parent, so it gets no layout params from its layout's root;
        // explicit params then give it full width and a fixed height of 100 pixels.
        View rowView = fragment.inflater.inflate(R.layout.sherlock_spinner_dropdown_item, null);
        rowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));

        LineViewHolder viewHolder = new LineViewHolder(fragment, rowView);
        rowView.setTag(viewHolder);

        return rowView;
    }
}
