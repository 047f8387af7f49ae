/*
 * Converts bus stops between three forms: JSON objects from a web service, database cursor rows,
 * and ContentValues for inserts. It also holds the projections, selections and sort orders used
 * when querying bus stop rows. stopFromJson builds a BusStop, stopToValues turns it into a row,
 * and readStopAt or stopFromCursor read a row back. That read goes by column ordinal, so it works
 * only on cursors that carry the full column set in order, not on the short projections defined
 * here. Each selection's ? placeholders are filled in the order they appear.
 */
package no.dalletro.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import no.dalletro.mobileticket.data.model.BusStop;
import no.dalletro.mobileticket.data.provider.BusStopColumn;

import org.json.JSONException;
import org.json.JSONObject;

public class BusStopMapper {

	/**
	 * Short projections like this one suit list queries, but a cursor built from them must not go
	 * to stopFromCursor, which reads columns by ordinal.
	 */
	public static final String[] stopSummaryColumns = { BusStopColumn._ID.getName(), BusStopColumn.NAME.getName(), BusStopColumn.FAV_COUNTER.getName() };

	public static final String[] stopNameColumns = { BusStopColumn._ID.getName(), BusStopColumn.NAME.getName() };

	public static final String[] stopIdColumns = { BusStopColumn._ID.getName() };

	/**
	 * Arguments go in the order route id, line id, product ws id.
	 */
	public static final String routeLineProductSelection = BusStopColumn.ROUTE_ID.getName() + " = ? AND "
			+ BusStopColumn.LINE_ID.getName() + " = ? AND " + BusStopColumn.PRODUCT_WS_ID.getName()	+ " = ?";

	/**
	 * Takes the same three arguments as routeLineProductSelection and leaves out rows with SPECIAL
	 * set to 1, which stopFromJson writes for stops marked LOCKED.
	 */
	public static final String routeLineProductNotSpecialSelection = BusStopColumn.ROUTE_ID.getName() + " = ? AND "
			+ BusStopColumn.LINE_ID.getName() + " = ? AND " + BusStopColumn.PRODUCT_WS_ID.getName()	+ " = ? AND " + 
			BusStopColumn.SPECIAL.getName() + " != 1";

	/**
	 * Takes only route id and line id, and keeps just the stops with SPECIAL equal to 1.
	 */
	public static final String routeLineSpecialSelection = BusStopColumn.ROUTE_ID.getName() + " = ? AND "
			+ BusStopColumn.LINE_ID.getName() + " = ? AND " + BusStopColumn.SPECIAL.getName() + " = 1"; 
	
	public static final String productSelection	= BusStopColumn.PRODUCT_WS_ID.getName()	+ " = ?";

	public static final String favCounterDescOrder = BusStopColumn.FAV_COUNTER.getName() + " DESC";

	public static final String longitudeAfterSelection = BusStopColumn.LONGITUDE.getName() + " > ?";

	public static final String latitudeAfterSelection  = BusStopColumn.LATITUDE.getName() + " > ?";

	public static final String favCounterAfterSelection = BusStopColumn.FAV_COUNTER.getName() + " > ?";

	/**
	 * Single argument for the "> ?" selections above; with favCounterAfterSelection it keeps stops
	 * whose counter is above zero.
	 */
	public static final String[] zeroArgs = new String[] { "0" };

	/**
	 * Has two placeholders, so the search pattern is passed twice: once for the upper-cased name
	 * and once for the lower-cased name.
	 */
	public static final String nameSearchSelection = "UPPER(" + BusStopColumn.NAME.getName() + ") LIKE ?" + " OR "
			+ "LOWER(" + BusStopColumn.NAME.getName() + ") LIKE ?";

	public static final String nameZoneSortOrder = BusStopColumn.NAME + ","	+ BusStopColumn.ZONE_ID.getName() + " ASC";

	public static final String wsIdEqualsSelection = BusStopColumn.WS_ID.getName() + " == ?";


	/**
	 * Returns an empty BusStop rather than null when the cursor is null or pos is past the last
	 * row, so a non-null result does not mean a stop was found. The cursor is closed only when
	 * closeCursor is true; a null cursor leaves nothing to close.
	 */
	public static BusStop readStopAt(Cursor cursor, int pos, boolean closeCursor) {
		BusStop stop = new BusStop();

		if (cursor != null) {
			cursor.moveToPosition(pos);

			if (!cursor.isAfterLast()) 
				stop = stopFromCursor(cursor);

			if (closeCursor)
				cursor.close();
		}

		return stop;
	}

	/**
	 * The id and name fields are required, and getInt or getString throws JSONException when
	 * either is absent. Missing coordinates become NaN, missing zone_id and sort_order become 0,
	 * and entry and exit default to 1. The product, route and line ids come from the caller, not
	 * the JSON.
	 */
	public static BusStop stopFromJson(JSONObject json, int productWsId, int routeId, int lineId) throws JSONException {
		BusStop stop = new BusStop();

		stop.wsId = json.getInt("id");
		stop.productWsId = productWsId;
		stop.longitude = json.optDouble("longitude");
		stop.latitude = json.optDouble("latitude");
		stop.name = json.getString("name");
		// The comparison ignores case, so "locked" gives 1, while any other value or a missing key
		// gives 0.
		stop.special = "LOCKED".equalsIgnoreCase(json.optString("special")) ? 1 : 0;
		stop.zoneId = json.optInt("zone_id");
		stop.entry = json.optInt("entry", 1);
		stop.exit = json.optInt("exit", 1);
		stop.sortOrder = json.optInt("sort_order");

		stop.routeId = routeId;
		stop.lineWsId = lineId;

		return stop;
	}

	/**
	 * Reads by ordinal, so the cursor must hold every BusStopColumn column in ordinal order.
	 * FAV_COUNTER is not read.
	 */
	public static BusStop stopFromCursor(Cursor cursor) {
		DatabaseUtils.dumpCurrentRowToString(cursor);

		BusStop stop = new BusStop();

		stop.stopId = cursor.getInt(BusStopColumn._ID.getOrdinal());
		stop.wsId = cursor.getInt(BusStopColumn.WS_ID.getOrdinal());
		stop.productWsId = cursor.getInt(BusStopColumn.PRODUCT_WS_ID.getOrdinal());
		stop.name = cursor.getString(BusStopColumn.NAME.getOrdinal());
		stop.longitude = cursor.getDouble(BusStopColumn.LONGITUDE.getOrdinal());
		stop.latitude = cursor.getDouble(BusStopColumn.LATITUDE.getOrdinal());
		stop.routeId = cursor.getInt(BusStopColumn.ROUTE_ID.getOrdinal());
		stop.lineWsId = cursor.getInt(BusStopColumn.LINE_ID.getOrdinal());
		stop.zoneId = cursor.getInt(BusStopColumn.ZONE_ID.getOrdinal());
		stop.zoneName = cursor.getString(BusStopColumn.ZONE_NAME.getOrdinal());
		stop.special = cursor.getInt(BusStopColumn.SPECIAL.getOrdinal());
		stop.entry = cursor.getInt(BusStopColumn.ENTRY.getOrdinal());
		stop.exit = cursor.getInt(BusStopColumn.EXIT.getOrdinal());
		stop.sortOrder = cursor.getInt(BusStopColumn.SORT_ORDER.getOrdinal());

		return stop;
	}

	/**
	 * No _ID value is put, so the insert does not set the row id. zoneName is written as whatever
	 * the stop holds, although stopFromJson never sets it.
	 */
	public static ContentValues stopToValues(BusStop stop) {
		ContentValues values = new ContentValues();

		values.put(BusStopColumn.WS_ID.getName(), Integer.valueOf(stop.wsId));
		values.put(BusStopColumn.NAME.getName(), stop.name);
		values.put(BusStopColumn.LONGITUDE.getName(), Double.valueOf(stop.longitude));
		values.put(BusStopColumn.LATITUDE.getName(), Double.valueOf(stop.latitude));
		values.put(BusStopColumn.ZONE_ID.getName(), Integer.valueOf(stop.zoneId));
		values.put(BusStopColumn.ZONE_NAME.getName(), stop.zoneName);
		values.put(BusStopColumn.FAV_COUNTER.getName(), Integer.valueOf(stop.favCounter));
		values.put(BusStopColumn.ROUTE_ID.getName(), Integer.valueOf(stop.routeId));
		values.put(BusStopColumn.LINE_ID.getName(), Integer.valueOf(stop.lineWsId));
		values.put(BusStopColumn.SPECIAL.getName(), Integer.valueOf(stop.special));
		values.put(BusStopColumn.PRODUCT_WS_ID.getName(), Integer.valueOf(stop.productWsId));
		values.put(BusStopColumn.ENTRY.getName(), Integer.valueOf(stop.entry));
		values.put(BusStopColumn.EXIT.getName(), Integer.valueOf(stop.exit));
		values.put(BusStopColumn.SORT_ORDER.getName(), Integer.valueOf(stop.sortOrder));

		return values;
	}
}
