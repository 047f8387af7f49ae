package no.dalletro.util;

import android.content.ContentValues;
import android.database.Cursor;

import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.data.provider.FeeColumns;

/**
 * Converts fees between cursor rows and ContentValues.
 */
public class FeeMapper {

	/**
	 * Arguments in order: route id, line ws id, product ws id.
	 */
	public static final String feeSelection = FeeColumns.ROUTE_ID.getName()	+ " = ? AND " 
			+ FeeColumns.LINE_WS_ID.getName() + " = ? AND " + FeeColumns.PRODUCT_WS_ID.getName() + " = ?";

	public static final String[] feeColumns = { FeeColumns._ID.getName(), FeeColumns.WS_ID.getName(), FeeColumns.ROUTE_ID.getName(), 
			FeeColumns.NAME.getName(),FeeColumns.PRICE.getName(), FeeColumns.PRICE_ROUNDTRIP.getName(), FeeColumns.NOW.getName(),
			FeeColumns.FEE_TYPE_DESCRIPTION.getName(), FeeColumns.LINE_WS_ID.getName(), FeeColumns.PRODUCT_WS_ID.getName(),
			FeeColumns.FEE_TYPE_ID.getName()};

	/**
	 * Reads by ordinal, so the columns must be in FeeColumns ordinal order. FEE_TYPE_ID fills
	 * zoneId, NOW fills busStopId and LINE_WS_ID fills routeId. feeToValues writes them back the
	 * same way.
	 */
	public static Fee feeFromCursor(Cursor cursor) {
		Fee fee = new Fee();

		fee.feeId = cursor.getInt(FeeColumns.WS_ID.getOrdinal());
		fee.zoneId = cursor.getInt(FeeColumns.FEE_TYPE_ID.getOrdinal());
		fee.name = cursor.getString(FeeColumns.NAME.getOrdinal());
		fee.price = cursor.getInt(FeeColumns.PRICE.getOrdinal());
		fee.priceRoundtrip = cursor.getInt(FeeColumns.PRICE_ROUNDTRIP.getOrdinal());
		fee.busStopId = cursor.getString(FeeColumns.NOW.getOrdinal());
		fee.routeId = cursor.getInt(FeeColumns.LINE_WS_ID.getOrdinal());
		fee.productId = cursor.getInt(FeeColumns.PRODUCT_WS_ID.getOrdinal());
		fee.feeTypeDescription = cursor.getString(FeeColumns.FEE_TYPE_DESCRIPTION.getOrdinal());

		return fee;
	}

	public static ContentValues feeToValues(Fee fee, int routeId, int productId) {
		ContentValues values = new ContentValues();

		values.put(FeeColumns.WS_ID.getName(), Integer.valueOf(fee.getFeeId()));
		values.put(FeeColumns.ROUTE_ID.getName(), Integer.valueOf(fee.getMaxCount()));
		values.put(FeeColumns.FEE_TYPE_ID.getName(), Integer.valueOf(fee.getZoneId()));
		values.put(FeeColumns.NAME.getName(), fee.getName());
		values.put(FeeColumns.PRICE.getName(), Integer.valueOf(fee.price));
		values.put(FeeColumns.PRICE_ROUNDTRIP.getName(), Integer.valueOf(fee.priceRoundtrip));
		// ContentValues keeps one value per key, so this replaces the max count put above as
		// ROUTE_ID.
		values.put(FeeColumns.ROUTE_ID.getName(), Integer.valueOf(fee.getLimit()));
		values.put(FeeColumns.NOW.getName(), fee.getBusStopId());
		values.put(FeeColumns.LINE_WS_ID.getName(), Integer.valueOf(fee.routeId));
		values.put(FeeColumns.PRODUCT_WS_ID.getName(), Integer.valueOf(fee.productId));
		values.put(FeeColumns.FEE_TYPE_DESCRIPTION.getName(), fee.feeTypeDescription);

		return values;
	}

}
