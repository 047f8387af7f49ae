package no.dalletro.mobileticket.dialog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.data.provider.FeeTypeColumn;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.FeeMapper;

/**
 * Binds fee rows with a wrapped name, a price in whole units and a checkbox that reflects the
 * previous selection.
 */
public class FeeCursorAdapter extends SimpleCursorAdapter {

	final FeeTypeDialog fragment;
    public FeeCursorAdapter(FeeTypeDialog fragment, Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.fragment = fragment;
    }

    /**
     * Binds view with Cursor i.e addding Fee from cursors
     * @param view View to add Fees
     * @param context context
     * @param cursor cursor
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Fee fee = FeeMapper.feeFromCursor(cursor);
        final TextView ticketName = (TextView) view.findViewById(R.id.ticket_type);
        final TextView ticketPrice = (TextView) view.findViewById(R.id.ticket_price);
        final CheckBox ticketCheck = (CheckBox) view.findViewById(R.id.checkbox_ticket_selected);
                
        ticketName.setTag(cursor.getInt(FeeTypeColumn.WS_ID.getOrdinal()));
        String fullName = fee.name;


        // Breaks the name before the first "(": "Adult (zone 1)" becomes "Adult " and "(zone 1)"
        // on two lines. Text after any later "(" is dropped. The -1 keeps a trailing empty part, so
        // a name ending in "(" still splits in two.
        if (fee.name.contains("(")) {
            String shortName[] = fee.name.split("\\(", -1);

            if (shortName != null && shortName.length > 0)
                fullName = shortName[0] + "\n" + "(" + shortName[1];

        }
        ticketName.setText(fullName);
        ticketPrice.setTag(cursor.getInt(FeeTypeColumn.FEE_TYPE_ID.getOrdinal()));
        // Round trips show priceRoundtrip, others priceNormal. Integer division by 100 truncates,
        // so 4550 shows as "45" followed by ",-".
        if (fragment.roundTrip) {
            ticketPrice.setText(fragment.getString(R.string.fee_type_string,
                    String.valueOf(fee.priceRoundtrip/100)) + ",-");

        } else {
            ticketPrice.setText(fragment.getString(R.string.fee_type_string,
                    String.valueOf(fee.priceNormal/100)) + ",-");

        }
        // A row starts checked when findFee finds a selected fee whose feeTypeId equals this
        // row's fee type id.
        ticketCheck.setChecked(fragment.findFee(cursor.getInt(FeeTypeColumn.WS_ID.getOrdinal()), cursor.getInt(FeeTypeColumn.FEE_TYPE_ID.getOrdinal())) != null ? true : false);
        view.setTag(R.id.TAG_TICKET_TYPE_NOW, fee.busStopId);
        view.setTag(R.id.TAG_TICKET_TYPE_WS_ID, fee.feeId);
        view.setOnClickListener(new CheckBoxClickListener(this));
    }
	
	@Override
	public Object getItem(int position) {
		Cursor cursor = getCursor();
	    // Moves the shared cursor. Returns null for a position outside the cursor.
	    boolean valid = cursor.moveToPosition(position);
	    return valid ? FeeMapper.feeFromCursor(cursor) : null;
	}
}
