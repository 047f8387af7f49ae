/*
 * Supplies a spinner with fee rows read from a database cursor, one row per fee. newView inflates
 * a dropdown row through the fragment's inflater and tags it with a FeeViewHolder; bindView then
 * reuses that holder to fill the row, and getFee maps the row at a position back to a Fee.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.FeeMapper;

class FeeSpinnerAdapter extends CursorAdapter {

    final PeriodTicketFragment fragment;

    public FeeSpinnerAdapter(PeriodTicketFragment fragm, Context context, Cursor c) {
        super(context, c);
        fragment = fragm;
    }

    /**
     * Returns null when moveToPosition fails because the position lies outside the cursor;
     * otherwise the row there is mapped by FeeMapper.
     */
    public Fee getFee(int position) {
        Cursor c = getCursor();
        return c.moveToPosition(position) ? FeeMapper.feeFromCursor(c) : null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        FeeViewHolder holder = (FeeViewHolder) view.getTag();
        holder.bindFee(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View rowView = fragment.inflater.inflate(R.layout.sherlock_spinner_dropdown_item, null);
        rowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));

        FeeViewHolder viewHolder = new FeeViewHolder(fragment, rowView);
        rowView.setTag(viewHolder);

        return rowView;
    }
}
