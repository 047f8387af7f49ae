/*
 * Caches the text label of one fee row and fills it from the cursor's current row, using the
 * fragment to resolve the fee type's display string.
 */
package no.dalletro.mobileticket.ui.phone;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.util.FeeMapper;

class FeeViewHolder {
    final PeriodTicketFragment fragment;
    private TextView label;

    public FeeViewHolder(PeriodTicketFragment fragmentIn, View rowView) {
        fragment = fragmentIn;
        label = (TextView) rowView.findViewById(android.R.id.text1);
    }

    public void bindFee(Cursor cursor) {
        Fee fee = FeeMapper.feeFromCursor(cursor);
        // The label is the type name looked up through Fee.typeNames, then priceNormal divided by
        // 100 in brackets, followed by ",-".
        label.setText(fragment.getString(Fee.typeNames.get(fee.description)) + " ( " + fee.priceNormal / 100 + ",-" + ")");
    }
}
