/*
 * Moves line records, held as TicketOrder objects, between the line table and ContentValues, and
 * loads the line for a product through the content resolver. loadLinesByProduct queries the line
 * table with productSelection and hands the first row to lineFromCursor, which reads by ordinal.
 * lineToValues produces rows for insertion.
 */
package no.dalletro.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import no.dalletro.mobileticket.data.model.TicketOrder;
import no.dalletro.mobileticket.data.provider.LineColumn;
import no.dalletro.mobileticket.data.provider.LineTable;

public class LineMapper {

	/**
	 * Single-column projections for listing ws ids or names; cursors built from them do not suit
	 * lineFromCursor, which needs every column.
	 */
	public static final String[] wsIdColumns = { LineColumn.WS_ID.getName() };

	public static final String[] nameColumns = { LineColumn.NAME.getName() };

	public static final String productSelection	= LineColumn.PRODUCT_WS_ID.getName() + " = ?";

	public static final String wsIdSelection = LineColumn.WS_ID.getName() + " = ?";


	/**
	 * Loads the first line stored for the given product, or an empty one if there is none
	 *
	 */
	public static TicketOrder loadLinesByProduct(Context ctx, int productWsId) {	
		// Returned unchanged when the query yields no cursor or no rows, so callers get an empty
		// TicketOrder rather than null.
		TicketOrder ticket = new TicketOrder();

		// A null projection fetches every column, which lineFromCursor needs because it reads by
		// ordinal; the product id is passed as its decimal string.
		Cursor c = ctx.getContentResolver().query(LineTable.contentUri, null, LineMapper.productSelection,
				new String[] { Integer.toString(productWsId) }, null);

		Log.d("getActiveLinesByChosenProduct", DatabaseUtils.dumpCursorToString(c));

		if (c != null) {
			c.moveToFirst();
			if (!c.isAfterLast()) 
				ticket = LineMapper.lineFromCursor(c);

			// Closed here after the read; even when several lines match the product, only the
			// first row is used.
			c.close();
		}

		return ticket;
	}

	/**
	 * Reads by ordinal, so the columns must be in LineColumn ordinal order.
	 */
	public static TicketOrder lineFromCursor(Cursor cursor) {
		TicketOrder ticket = new TicketOrder();

		ticket.id = cursor.getInt(LineColumn._ID.getOrdinal());
		ticket.wsId = cursor.getInt(LineColumn.WS_ID.getOrdinal());
		ticket.fromRouteId = cursor.getInt(LineColumn.FROM_ROUTE_ID.getOrdinal());
		ticket.toRouteId = cursor.getInt(LineColumn.TO_ROUTE_ID.getOrdinal());			
		ticket.name = cursor.getString(LineColumn.NAME.getOrdinal());
		ticket.productWsId = cursor.getInt(LineColumn.PRODUCT_WS_ID.getOrdinal());

		return ticket;
	}

	/**
	 * There is no _ID here, so id is not written.
	 */
	public static ContentValues lineToValues(TicketOrder ticket) {
		ContentValues values = new ContentValues();

		values.put(LineColumn.WS_ID.getName(), Integer.valueOf(ticket.wsId));
		values.put(LineColumn.NAME.getName(), ticket.name);
		values.put(LineColumn.FROM_ROUTE_ID.getName(), Integer.valueOf(ticket.fromRouteId));
		values.put(LineColumn.TO_ROUTE_ID.getName(), Integer.valueOf(ticket.toRouteId));
		values.put(LineColumn.PRODUCT_WS_ID.getName(), Integer.valueOf(ticket.productWsId));

		return values;
	}	

}
