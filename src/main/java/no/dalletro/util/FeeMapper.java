/*
 * Maps fee rows between database cursors, Fee objects and ContentValues, and defines the selection
 * and projection used when loading fees. feeColumns is the projection that feeFromCursor expects,
 * since that method reads by ordinal. feeToValues produces the row shape that feeFromCursor later
 * reads.
 */
package no.dalletro.util;

import android.content.ContentValues;
import android.database.Cursor;

import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.data.provider.FeeTypeColumn;

public class FeeMapper {

	/**
	 * Arguments go in the order route id, line ws id, product ws id.
	 */
	public static final String feeSelection = FeeTypeColumn.ROUTE_ID.getName()	+ " = ? AND " 
			+ FeeTypeColumn.LINE_WS_ID.getName() + " = ? AND " + FeeTypeColumn.PRODUCT_WS_ID.getName() + " = ?";

	/**
	 * Lists eleven columns. feeFromCursor looks them up by FeeTypeColumn ordinal, so this order
	 * has to stay aligned with the enum's ordinals whenever either changes. _ID and ROUTE_ID are
	 * fetched, but feeFromCursor does not read them.
	 */
	public static final String[] feeColumns = { FeeTypeColumn._ID.getName(), FeeTypeColumn.WS_ID.getName(), FeeTypeColumn.ROUTE_ID.getName(), 
			FeeTypeColumn.FEE_TYPE_ID.getName(), FeeTypeColumn.NAME.getName(),FeeTypeColumn.PRICE.getName(), FeeTypeColumn.PRICE_ROUNDTRIP.getName(),
			FeeTypeColumn.NOW.getName(), FeeTypeColumn.LINE_WS_ID.getName(), FeeTypeColumn.PRODUCT_WS_ID.getName(),
			FeeTypeColumn.FEE_TYPE_DESCRIPTION.getName()};

	/**
	 * Reads by ordinal, so the columns must be in FeeTypeColumn ordinal order. FEE_TYPE_ID fills
	 * feeTypeId, NOW fills busStopId and LINE_WS_ID fills routeId. feeToValues writes them back the
	 * same way.
	 */
	public static Fee feeFromCursor(Cursor cursor) {
		Fee fee = new Fee();

		// The WS_ID column fills feeId, so a Fee read back carries that id and not the local _ID.
		fee.feeId = cursor.getInt(FeeTypeColumn.WS_ID.getOrdinal());
		fee.feeTypeId = cursor.getInt(FeeTypeColumn.FEE_TYPE_ID.getOrdinal());
		fee.name = cursor.getString(FeeTypeColumn.NAME.getOrdinal());
		fee.priceNormal = cursor.getInt(FeeTypeColumn.PRICE.getOrdinal());
		fee.priceRoundtrip = cursor.getInt(FeeTypeColumn.PRICE_ROUNDTRIP.getOrdinal());
		fee.busStopId = cursor.getString(FeeTypeColumn.NOW.getOrdinal());
		fee.routeId = cursor.getInt(FeeTypeColumn.LINE_WS_ID.getOrdinal());
		fee.productId = cursor.getInt(FeeTypeColumn.PRODUCT_WS_ID.getOrdinal());
		fee.description = cursor.getString(FeeTypeColumn.FEE_TYPE_DESCRIPTION.getOrdinal());

		return fee;
	}

	/**
	 * Writes every column that feeFromCursor reads, plus ROUTE_ID. No _ID value is put, so a row
	 * built here carries no local id.
	 */
	public static ContentValues feeToValues(Fee fee, int lineId, int productId) {
		ContentValues values = new ContentValues();

		values.put(FeeTypeColumn.WS_ID.getName(), Integer.valueOf(fee.getFeeId()));
		values.put(FeeTypeColumn.ROUTE_ID.getName(), Integer.valueOf(fee.getMaxCount()));
		values.put(FeeTypeColumn.FEE_TYPE_ID.getName(), Integer.valueOf(fee.getFeeTypeId()));
		values.put(FeeTypeColumn.NAME.getName(), fee.getName());
		values.put(FeeTypeColumn.PRICE.getName(), Integer.valueOf(fee.priceNormal));
		values.put(FeeTypeColumn.PRICE_ROUNDTRIP.getName(), Integer.valueOf(fee.priceRoundtrip));
		values.put(FeeTypeColumn.ROUTE_ID.getName(), Integer.valueOf(fee.getLimit()));
		values.put(FeeTypeColumn.NOW.getName(), fee.getBusStopId());
		values.put(FeeTypeColumn.LINE_WS_ID.getName(), Integer.valueOf(fee.routeId));
		values.put(FeeTypeColumn.PRODUCT_WS_ID.getName(), Integer.valueOf(fee.productId));
		values.put(FeeTypeColumn.FEE_TYPE_DESCRIPTION.getName(), fee.description);

		return values;
	}

}
