package no.dalletro.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import no.dalletro.mobileticket.data.model.BusStop;
import no.dalletro.mobileticket.data.provider.BusStopColumns;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts bus stops between JSON, cursor rows and ContentValues, and holds the projections,
 * selections and sort orders used to query them.
 */
public class BusStopMapper {

	public static final String[] stopSummaryColumns = { BusStopColumns._ID.getName(), BusStopColumns.NAME.getName(), BusStopColumns.FAV_COUNTER.getName() };

	public static final String[] stopNameColumns = { BusStopColumns._ID.getName(), BusStopColumns.NAME.getName() };

	public static final String[] stopIdColumns = { BusStopColumns._ID.getName() };

	/**
	 * Arguments in order: route id, line id, product ws id.
	 */
	public static final String routeLineProductSelection = BusStopColumns.ROUTE_ID.getName() + " = ? AND "
			+ BusStopColumns.LINE_ID.getName() + " = ? AND " + BusStopColumns.PRODUCT_WS_ID.getName()	+ " = ?";

	/**
	 * Takes route id, line id and product ws id, in that order, and leaves out stops with SPECIAL
	 * set to 1.
	 */
	public static final String routeLineProductNotSpecialSelection = BusStopColumns.ROUTE_ID.getName() + " = ? AND "
			+ BusStopColumns.LINE_ID.getName() + " = ? AND " + BusStopColumns.PRODUCT_WS_ID.getName()	+ " = ? AND " + 
			BusStopColumns.SPECIAL.getName() + " != 1";

	/**
	 * Takes route id and line id, and matches only stops with SPECIAL set to 1.
	 */
	public static final String routeLineSpecialSelection = BusStopColumns.ROUTE_ID.getName() + " = ? AND "
			+ BusStopColumns.LINE_ID.getName() + " = ? AND " + BusStopColumns.SPECIAL.getName() + " = 1"; 
	
	public static final String productSelection	= BusStopColumns.PRODUCT_WS_ID.getName()	+ " = ?";

	public static final String favCounterDescOrder = BusStopColumns.FAV_COUNTER.getName() + " DESC";

	public static final String longitudeAfterSelection = BusStopColumns.LONGITUDE.getName() + " > ?";

	public static final String latitudeAfterSelection  = BusStopColumns.LATITUDE.getName() + " > ?";

	public static final String favCounterAfterSelection = BusStopColumns.FAV_COUNTER.getName() + " > ?";

	/**
	 * One argument for the "> ?" selections above. With favCounterAfterSelection it matches stops
	 * whose counter is above zero.
	 */
	public static final String[] zeroArgs = new String[] { "0" };

	/**
	 * Needs two arguments, one for each LIKE.
	 */
	public static final String nameSearchSelection = "UPPER(" + BusStopColumns.NAME.getName() + ") LIKE ?" + " OR "
			+ "LOWER(" + BusStopColumns.NAME.getName() + ") LIKE ?";

	public static final String nameZoneSortOrder = BusStopColumns.NAME + ","	+ BusStopColumns.ZONE_ID.getName() + " ASC";

	public static final String wsIdEqualsSelection = BusStopColumns.WS_ID.getName() + " == ?";


	/**
	 * Returns a blank BusStop when the cursor is null or pos is at or past the row count. The
	 * cursor is closed only when closeCursor is true.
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
	 * "id" and "name" are required and throw JSONException when absent. Missing coordinates become
	 * NaN, and a missing zone or sort order becomes 0. Missing entry and exit become 1. special is
	 * 1 only for "LOCKED" in any letter case, and 0 otherwise.
	 */
	public static BusStop stopFromJson(JSONObject json, int productWsId, int routeId, int lineId) throws JSONException {
		BusStop stop = new BusStop();

		stop.wsId = json.getInt("id");
		stop.productWsId = productWsId;
		stop.longitude = json.optDouble("longitude");
		stop.latitude = json.optDouble("latitude");
		stop.name = json.getString("name");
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
	 * Reads by ordinal, so the cursor must hold every BusStopColumns column in ordinal order.
	 * FAV_COUNTER is not read.
	 */
	public static BusStop stopFromCursor(Cursor cursor) {
		DatabaseUtils.dumpCurrentRowToString(cursor);

		BusStop stop = new BusStop();

		stop.stopId = cursor.getInt(BusStopColumns._ID.getOrdinal());
		stop.wsId = cursor.getInt(BusStopColumns.WS_ID.getOrdinal());
		stop.productWsId = cursor.getInt(BusStopColumns.PRODUCT_WS_ID.getOrdinal());
		stop.name = cursor.getString(BusStopColumns.NAME.getOrdinal());
		stop.longitude = cursor.getDouble(BusStopColumns.LONGITUDE.getOrdinal());
		stop.latitude = cursor.getDouble(BusStopColumns.LATITUDE.getOrdinal());
		stop.routeId = cursor.getInt(BusStopColumns.ROUTE_ID.getOrdinal());
		stop.lineWsId = cursor.getInt(BusStopColumns.LINE_ID.getOrdinal());
		stop.zoneId = cursor.getInt(BusStopColumns.ZONE_ID.getOrdinal());
		stop.zoneName = cursor.getString(BusStopColumns.ZONE_NAME.getOrdinal());
		stop.special = cursor.getInt(BusStopColumns.SPECIAL.getOrdinal());
		stop.entry = cursor.getInt(BusStopColumns.ENTRY.getOrdinal());
		stop.exit = cursor.getInt(BusStopColumns.EXIT.getOrdinal());
		stop.sortOrder = cursor.getInt(BusStopColumns.SORT_ORDER.getOrdinal());

		return stop;
	}

	/**
	 * There is no _ID here, so stopId is not written and an insert gets a new row id.
	 */
	public static ContentValues stopToValues(BusStop stop) {
		ContentValues values = new ContentValues();

		values.put(BusStopColumns.WS_ID.getName(), Integer.valueOf(stop.wsId));
		values.put(BusStopColumns.NAME.getName(), stop.name);
		values.put(BusStopColumns.LONGITUDE.getName(), Double.valueOf(stop.longitude));
		values.put(BusStopColumns.LATITUDE.getName(), Double.valueOf(stop.latitude));
		values.put(BusStopColumns.ZONE_ID.getName(), Integer.valueOf(stop.zoneId));
		values.put(BusStopColumns.ZONE_NAME.getName(), stop.zoneName);
		values.put(BusStopColumns.FAV_COUNTER.getName(), Integer.valueOf(stop.favCounter));
		values.put(BusStopColumns.ROUTE_ID.getName(), Integer.valueOf(stop.routeId));
		values.put(BusStopColumns.LINE_ID.getName(), Integer.valueOf(stop.lineWsId));
		values.put(BusStopColumns.SPECIAL.getName(), Integer.valueOf(stop.special));
		values.put(BusStopColumns.PRODUCT_WS_ID.getName(), Integer.valueOf(stop.productWsId));
		values.put(BusStopColumns.ENTRY.getName(), Integer.valueOf(stop.entry));
		values.put(BusStopColumns.EXIT.getName(), Integer.valueOf(stop.exit));
		values.put(BusStopColumns.SORT_ORDER.getName(), Integer.valueOf(stop.sortOrder));

		return values;
	}
}
