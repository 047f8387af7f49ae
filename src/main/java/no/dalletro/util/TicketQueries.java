/*
 * Gathers the SQL fragments, projections and ContentValues builders for storing and reading
 * tickets through TicketColumn. Write paths turn a Ticket into ContentValues, either every column
 * or only the state columns; read paths walk a Cursor and rebuild Ticket objects by fixed column
 * index. Five of the six selections bind a user id as their last argument, and payload and state
 * columns decide which rows they match.
 */
package no.dalletro.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.mobileticket.data.provider.TicketColumn;

public class TicketQueries {
	/**
	 * With INSERT OR IGNORE, SQLite skips a row that would break a unique or primary key
	 * constraint instead of failing, so inserting the same ticket again leaves the first row in
	 * place.
	 */
	public static String insertPrefix = "INSERT OR IGNORE INTO ";

	/**
	 * Minimal projection of _ID and WS_ID, for queries that only need to identify rows.
	 */
	public static final String idProjection[] = { TicketColumn._ID.getName(),
			TicketColumn.WS_ID.getName() };
	/**
	 * readTicket reads by TicketColumn.getIndex() rather than by name, so a cursor handed to it
	 * must have its columns at positions matching those indices; changes here must keep that
	 * alignment.
	 */
	public static final String ticketProjection[] = { TicketColumn._ID.getName(),
			TicketColumn.WS_ID.getName(), TicketColumn.CREATION.getName(),
			TicketColumn.PUBLIC_KEY.getName(), TicketColumn.USER_ID.getName(),
			TicketColumn.ACTIVATION.getName(), TicketColumn.HASH.getName(),
			TicketColumn.DEVICE_HASH.getName(), TicketColumn.PRICE.getName(),
			TicketColumn.TAX.getName(), TicketColumn.FROM_BUS_STOP_WS_ID.getName(),
			TicketColumn.TO_BUS_STOP_WS_ID.getName(), TicketColumn.FROM_ZONE_ID.getName(),
			TicketColumn.TO_ZONE_ID.getName(), TicketColumn.PAYLOAD.getName(),
			TicketColumn.ORDER_LINES.getName(), TicketColumn.FROM_BUS_STOP_NAME.getName(),
			TicketColumn.TO_BUS_STOP_NAME.getName(), TicketColumn.VALID.getName(),
			TicketColumn.ACTIVE.getName(), TicketColumn.TICKET_IS_ONLINE.getName(),
			TicketColumn.INTERNAL_CURRENT_STATE.getName(), TicketColumn.PRODUCT_ID.getName(),
			TicketColumn.TYPE_CODE.getName(), TicketColumn.LINE_ID.getName(),
			TicketColumn.ROUTE_ID.getName(), TicketColumn.SIGN.getName(),
			TicketColumn.IS_ROUNDTRIP.getName(), TicketColumn.COUNTER.getName(),
			TicketColumn.IS_TICKET_EXPIRED.getName(), TicketColumn.IS_TICKET_ACTIVATED.getName(),
			TicketColumn.ACTIVE_EXPIRATION_TIME.getName(), TicketColumn.PURCHASE_TYPE.getName() };

	// Selection
	public static final String wsIdSelection = TicketColumn.WS_ID.getName() + " == ?";
	/**
	 * Matches one user's rows whose payload is neither the empty string nor NULL.
	 */
	public static final String validPayloadSelection = TicketColumn.PAYLOAD.getName()
			+ " <> '' AND " + TicketColumn.PAYLOAD.getName() + " NOT LIKE '' AND "
			+ TicketColumn.PAYLOAD.getName() + " NOT NULL " + " AND "
			+ TicketColumn.USER_ID.getName() + " == ?";
	/**
	 * The parentheses make the three empty-payload tests bind before AND; without them AND takes
	 * precedence and only the IS NULL branch would be limited to the bound user.
	 */
	public static final String emptyPayloadSelection = "(" + TicketColumn.PAYLOAD.getName() + " = '' OR "
			+ TicketColumn.PAYLOAD.getName() + " LIKE '' OR " + TicketColumn.PAYLOAD.getName()
			+ " IS NULL) " + " AND " + TicketColumn.USER_ID.getName() + " == ?";
	/**
	 * Two placeholders, bound in order: the state value first, then the user id.
	 */
	public static final String internalStateUserSelection = TicketColumn.INTERNAL_CURRENT_STATE
			+ " = ? AND " + TicketColumn.USER_ID.getName() + " == ?";
	/**
	 * Matches a user's rows in state 1 with a non-empty activation value and TICKET_IS_ONLINE
	 * equal to 0; only the user id is bound.
	 */
	public static final String activeOnlineSelection = TicketColumn.INTERNAL_CURRENT_STATE
			+ " = 1 AND " + TicketColumn.ACTIVATION.getName() + " != \"\" AND "
			+ TicketColumn.TICKET_IS_ONLINE + "= 0 AND " + TicketColumn.USER_ID.getName()
			+ " == ?";
	public static final String activeUserSelection = TicketColumn.INTERNAL_CURRENT_STATE.getName()
			+ " = " + 1 + " AND "
			+ TicketColumn.USER_ID.getName() + " == ?";

	/**
	 * An ORDER BY argument with the LIMIT carried in the same string, giving at most the 50 rows
	 * with the latest CREATION values.
	 */
	public static final String newestOrderLimit = TicketColumn.CREATION.getName() + " DESC Limit "
			+ 50;
	public static final String wsIdDescOrder = TicketColumn.WS_ID.getName() + " DESC";
	/**
	 * Ascending order by _ID with LIMIT 1 yields only the row with the lowest id.
	 */
	public static final String idLimitOne = TicketColumn._ID + " LIMIT 1";

	/**
	 * Setting PAYLOAD to the empty string moves an updated row out of validPayloadSelection and
	 * into emptyPayloadSelection for the same user.
	 */
	public static ContentValues clearPayloadValues() {
		ContentValues cv = new ContentValues();
		cv.put(TicketColumn.PAYLOAD.getName(), "");
		return cv;
	}

	/**
	 * Carries only activation time and three state flags, so an update changes a ticket's state
	 * without overwriting its other columns.
	 */
	public static ContentValues toStateValues(final Ticket t) {
		ContentValues cv = new ContentValues();
		cv.put(TicketColumn.ACTIVATION.getName(), t.activationTime);
		cv.put(TicketColumn.INTERNAL_CURRENT_STATE.getName(), t.internalState);
		cv.put(TicketColumn.IS_TICKET_ACTIVATED.getName(), t.ticketActivated);
		cv.put(TicketColumn.TICKET_IS_ONLINE.getName(), t.online);

		return cv;
	}

	/**
	 * _ID is left out so the database assigns it on insert; the ticket's ticketId goes into WS_ID.
	 */
	public static ContentValues toContentValues(final Ticket t) {
		ContentValues cv = new ContentValues();
		cv.put(TicketColumn.WS_ID.getName(), t.ticketId);
		cv.put(TicketColumn.CREATION.getName(), t.creationTime);
		cv.put(TicketColumn.PUBLIC_KEY.getName(), t.publicKey);
		cv.put(TicketColumn.USER_ID.getName(), t.userId);
		cv.put(TicketColumn.ACTIVATION.getName(), t.activationTime);
		cv.put(TicketColumn.HASH.getName(), t.hash);
		cv.put(TicketColumn.DEVICE_HASH.getName(), t.deviceHash);
		cv.put(TicketColumn.PRICE.getName(), t.price);
		cv.put(TicketColumn.TAX.getName(), t.tax);
		cv.put(TicketColumn.FROM_ZONE_ID.getName(), t.fromZoneId);
		cv.put(TicketColumn.TO_ZONE_ID.getName(), t.toZoneId);
		cv.put(TicketColumn.FROM_BUS_STOP_WS_ID.getName(), t.fromBusStopId);
		cv.put(TicketColumn.TO_BUS_STOP_WS_ID.getName(), t.toBusStopId);
		cv.put(TicketColumn.PAYLOAD.getName(), t.payload);
		cv.put(TicketColumn.ORDER_LINES.getName(), t.ticketOrderLines);
		cv.put(TicketColumn.FROM_BUS_STOP_NAME.getName(), t.fromBusStopName);
		cv.put(TicketColumn.TO_BUS_STOP_NAME.getName(), t.toBusStopName);
		cv.put(TicketColumn.VALID.getName(), t.valid);
		cv.put(TicketColumn.ACTIVE.getName(), t.active);
		cv.put(TicketColumn.TICKET_IS_ONLINE.getName(), t.online);
		cv.put(TicketColumn.INTERNAL_CURRENT_STATE.getName(), t.internalState);
		cv.put(TicketColumn.PRODUCT_ID.getName(), t.productId);
		cv.put(TicketColumn.TYPE_CODE.getName(), t.typeCode);
		cv.put(TicketColumn.LINE_ID.getName(), t.lineId);
		cv.put(TicketColumn.ROUTE_ID.getName(), t.routeId);
		cv.put(TicketColumn.SIGN.getName(), t.sign);
		cv.put(TicketColumn.IS_ROUNDTRIP.getName(), t.roundTrip);
		cv.put(TicketColumn.COUNTER.getName(), t.counter);
		cv.put(TicketColumn.IS_TICKET_EXPIRED.getName(), t.getTicketExpired());
		cv.put(TicketColumn.IS_TICKET_ACTIVATED.getName(), t.getTicketActivated());
		cv.put(TicketColumn.ACTIVE_EXPIRATION_TIME.getName(), t.activeExpirationTime);
		cv.put(TicketColumn.PURCHASE_TYPE.getName(), t.purchaseType);
		return cv;
	}

	/**
	 * Convert cursor result into a list of tickets, do not close cursor after.
	 * 
	 * @param c Cursor
	 * @return List<Ticket>
	 */
	public static ArrayList cursorToTickets(Cursor c) {
		ArrayList tickets = new ArrayList();
		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list comes back; otherwise the cursor ends past the last row.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			tickets.add(readTicket(c));
			c.moveToNext();
		}
		return tickets;
	}

	/**
	 * Convert a ticket at a cursor position into a ticket object.
	 * 
	 * @param c Cursor
	 * @param position int
	 * @return Ticket
	 */
	public static Ticket ticketAt(Cursor c, int position) {
		// moveToPosition returns false for a position below 0 or at or beyond the row count, and
		// then null is returned.
		if (c.moveToPosition(position))
			return readTicket(c);
		else
			return null;
	}

	/**
	 * Reads the row the cursor is on without moving it, so callers must position the cursor first,
	 * as cursorToTickets and ticketAt do.
	 */
	private static Ticket readTicket(Cursor c) {
		Ticket t = new Ticket();
		t.ticketId = c.getInt(TicketColumn.WS_ID.getIndex());
		t.creationTime = c.getString(TicketColumn.CREATION.getIndex());
		t.publicKey = c.getString(TicketColumn.PUBLIC_KEY.getIndex());
		t.userId = c.getString(TicketColumn.USER_ID.getIndex());
		t.activationTime = c.getString(TicketColumn.ACTIVATION.getIndex());
		t.valid = c.getInt(TicketColumn.VALID.getIndex());
		t.active = c.getInt(TicketColumn.ACTIVE.getIndex());
		t.hash = c.getString(TicketColumn.HASH.getIndex());
		t.deviceHash = c.getString(TicketColumn.DEVICE_HASH.getIndex());
		t.price = c.getInt(TicketColumn.PRICE.getIndex());
		t.tax = c.getFloat(TicketColumn.TAX.getIndex());
		t.fromZoneId = c.getInt(TicketColumn.FROM_ZONE_ID.getIndex());
		t.toZoneId = c.getInt(TicketColumn.TO_ZONE_ID.getIndex());
		t.fromBusStopId = c.getInt(TicketColumn.FROM_BUS_STOP_WS_ID.getIndex());
		t.toBusStopId = c.getInt(TicketColumn.TO_BUS_STOP_WS_ID.getIndex());
		t.payload = c.getString(TicketColumn.PAYLOAD.getIndex());
		t.ticketOrderLines = c.getString(TicketColumn.ORDER_LINES.getIndex());
		t.internalState = c.getInt(TicketColumn.INTERNAL_CURRENT_STATE.getIndex());
		t.productId = c.getInt(TicketColumn.PRODUCT_ID.getIndex());
		t.typeCode = c.getString(TicketColumn.TYPE_CODE.getIndex());
		t.lineId = c.getInt(TicketColumn.LINE_ID.getIndex());
		t.routeId = c.getInt(TicketColumn.ROUTE_ID.getIndex());
		t.fromBusStopName = c.getString(TicketColumn.FROM_BUS_STOP_NAME.getIndex());
		t.toBusStopName = c.getString(TicketColumn.TO_BUS_STOP_NAME.getIndex());
		t.sign = c.getString(TicketColumn.SIGN.getIndex());
		t.roundTrip = c.getInt(TicketColumn.IS_ROUNDTRIP.getIndex());
		t.counter = c.getLong(TicketColumn.COUNTER.getIndex());
		t.setTicketExpired(c.getInt(TicketColumn.IS_TICKET_EXPIRED.getIndex()));
		t.setTicketActivated(c.getInt(TicketColumn.IS_TICKET_ACTIVATED.getIndex()));
		t.setActiveExpirationTime(c.getString(TicketColumn.ACTIVE_EXPIRATION_TIME.getIndex()));
		t.online = c.getInt(TicketColumn.TICKET_IS_ONLINE.getIndex());
		t.purchaseType = c.getString(TicketColumn.PURCHASE_TYPE.getIndex());
		return t;
	}
}
