/*
 * Defines the dBticket table and the code that creates, migrates and writes it, with TicketColumn
 * supplying each column's name and SQL type. createTable builds the 33-column schema. onUpgrade
 * either drops and recreates the table or copies the old rows into a rebuilt copy that adds
 * PURCHASE_TYPE. getInsertSql and bindValues work as a pair: the statement names 32 columns in a
 * fixed order, and bindValues fills placeholders 1 to 32 in that same order. Those lists, the
 * column list in createTable and the one in the migration therefore have to change together.
 */
package no.dalletro.mobileticket.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;
import no.dalletro.util.TicketQueries;

/**
 * CONTENT_URI is inherited from ProviderContract. Everything declared here is static.
 */
public final class TicketTable extends ProviderContract {
	/**
	 * Never instantiated; callers use the static members directly.
	 */
	private TicketTable() {
	}

	/**
	 * Used only for the log line written when onUpgrade drops the table.
	 */
	private static final String TAG = TicketTable.class.getSimpleName();

	/**
	 * Appends /dBticket to the provider's CONTENT_URI to address this table.
	 */
	public static final Uri contentUri = Uri.parse(CONTENT_URI + "/dBticket");

	/**
	 * A cursor queried with this projection returns its columns in this order, so index 0 is _id
	 * and index 32 is PURCHASE_TYPE. It matches the column order of createTable.
	 */
	public static final String[] PROJECTION = { TicketColumn._ID.getName(), 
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

	/**
	 * Issues a plain CREATE TABLE without IF NOT EXISTS, so it must only run when no dBticket
	 * table exists. SQLite rejects a CREATE TABLE for a name already in use, which is why
	 * onUpgrade drops the table first.
	 */
	public static void createTable(final SQLiteDatabase sqLiteDatabase)
	{
		final StringBuilder mBuilder = new StringBuilder("CREATE TABLE dBticket (");
		// SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY, so this statement fails
		// unless _ID's type is integer.
		mBuilder.append(TicketColumn._ID.getName()).append(" ").append(TicketColumn._ID.getType()).append(" PRIMARY KEY AUTOINCREMENT, ");
		mBuilder.append(TicketColumn.WS_ID.getName()).append(" ").append(TicketColumn.WS_ID.getType());
		mBuilder.append(", ").append(TicketColumn.CREATION.getName()).append(" ").append(TicketColumn.CREATION.getType());
		mBuilder.append(", ").append(TicketColumn.PUBLIC_KEY.getName()).append(" ").append(TicketColumn.PUBLIC_KEY.getType());
		mBuilder.append(", ").append(TicketColumn.USER_ID.getName()).append(" ").append(TicketColumn.USER_ID.getType());
		mBuilder.append(", ").append(TicketColumn.ACTIVATION.getName()).append(" ").append(TicketColumn.ACTIVATION.getType());
		mBuilder.append(", ").append(TicketColumn.HASH.getName()).append(" ").append(TicketColumn.HASH.getType());
		mBuilder.append(", ").append(TicketColumn.DEVICE_HASH.getName()).append(" ").append(TicketColumn.DEVICE_HASH.getType());
		mBuilder.append(", ").append(TicketColumn.PRICE.getName()).append(" ").append(TicketColumn.PRICE.getType());
		mBuilder.append(", ").append(TicketColumn.TAX.getName()).append(" ").append(TicketColumn.TAX.getType());
		mBuilder.append(", ").append(TicketColumn.FROM_BUS_STOP_WS_ID.getName()).append(" ").append(TicketColumn.FROM_BUS_STOP_WS_ID.getType());
		mBuilder.append(", ").append(TicketColumn.TO_BUS_STOP_WS_ID.getName()).append(" ").append(TicketColumn.TO_BUS_STOP_WS_ID.getType());
		mBuilder.append(", ").append(TicketColumn.FROM_ZONE_ID.getName()).append(" ").append(TicketColumn.FROM_ZONE_ID.getType());
		mBuilder.append(", ").append(TicketColumn.TO_ZONE_ID.getName()).append(" ").append(TicketColumn.TO_ZONE_ID.getType());
		mBuilder.append(", ").append(TicketColumn.PAYLOAD.getName()).append(" ").append(TicketColumn.PAYLOAD.getType());
		mBuilder.append(", ").append(TicketColumn.ORDER_LINES.getName()).append(" ").append(TicketColumn.ORDER_LINES.getType());
		mBuilder.append(", ").append(TicketColumn.FROM_BUS_STOP_NAME.getName()).append(" ").append(TicketColumn.FROM_BUS_STOP_NAME.getType());
		mBuilder.append(", ").append(TicketColumn.TO_BUS_STOP_NAME.getName()).append(" ").append(TicketColumn.TO_BUS_STOP_NAME.getType());
		mBuilder.append(", ").append(TicketColumn.VALID.getName()).append(" ").append(TicketColumn.VALID.getType());
		mBuilder.append(", ").append(TicketColumn.ACTIVE.getName()).append(" ").append(TicketColumn.ACTIVE.getType());
		// The DEFAULT clauses here and below only fill a column when an INSERT leaves it out. The
		// statement from getInsertSql names every column except _id, so rows written through
		// bindValues never use these defaults.
		mBuilder.append(", ").append(TicketColumn.TICKET_IS_ONLINE.getName()).append(" ").append(TicketColumn.TICKET_IS_ONLINE.getType()).append(" DEFAULT 0");
		mBuilder.append(", ").append(TicketColumn.INTERNAL_CURRENT_STATE.getName()).append(" ").append(TicketColumn.INTERNAL_CURRENT_STATE.getType()).append(" DEFAULT 2");
		mBuilder.append(", ").append(TicketColumn.PRODUCT_ID.getName()).append(" ").append(TicketColumn.PRODUCT_ID.getType()).append(" DEFAULT 0");
		mBuilder.append(", ").append(TicketColumn.TYPE_CODE.getName()).append(" ").append(TicketColumn.TYPE_CODE.getType());
		mBuilder.append(", ").append(TicketColumn.LINE_ID.getName()).append(" ").append(TicketColumn.LINE_ID.getType()).append(" DEFAULT 0");
		mBuilder.append(", ").append(TicketColumn.ROUTE_ID.getName()).append(" ").append(TicketColumn.ROUTE_ID.getType()).append(" DEFAULT 0");
		mBuilder.append(", ").append(TicketColumn.SIGN.getName()).append(" ").append(TicketColumn.SIGN.getType());
		mBuilder.append(", ").append(TicketColumn.IS_ROUNDTRIP.getName()).append(" ").append(TicketColumn.IS_ROUNDTRIP.getType());
		mBuilder.append(", ").append(TicketColumn.COUNTER.getName()).append(" ").append(TicketColumn.COUNTER.getType()).append(" DEFAULT 0");
		mBuilder.append(", ").append(TicketColumn.IS_TICKET_EXPIRED.getName()).append(" ").append(TicketColumn.IS_TICKET_EXPIRED.getType()).append(" DEFAULT 0");
		mBuilder.append(", ").append(TicketColumn.IS_TICKET_ACTIVATED.getName()).append(" ").append(TicketColumn.IS_TICKET_ACTIVATED.getType()).append(" DEFAULT 0");
		mBuilder.append(", ").append(TicketColumn.ACTIVE_EXPIRATION_TIME.getName()).append(" ").append(TicketColumn.ACTIVE_EXPIRATION_TIME.getType());
		mBuilder.append(", ").append(TicketColumn.PURCHASE_TYPE.getName()).append(" ").append(TicketColumn.PURCHASE_TYPE.getType());
		// Allows at most one row per non-null WS_ID, so a second ticket with the same WS_ID
		// violates the constraint.
		mBuilder.append(", UNIQUE (").append(TicketColumn.WS_ID.getName()).append("));");
		// The whole definition is sent as one statement; a syntax slip in any appended part makes
		// execSQL throw SQLException and no table is created.
		sqLiteDatabase.execSQL(mBuilder.toString());
	}

	/**
	 * Moves dBticket from oldVersion to newVersion. Below 1 it recreates the table empty. From 1
	 * to 5 it rebuilds the table with a PURCHASE_TYPE column and treats the result as version 5.
	 * Any higher oldVersion passes only if it already equals newVersion. Worked cases: 0 to 5
	 * recreates; 3 to 5 rebuilds and passes; 3 to 6 rebuilds and then throws because 5 is not 6; 6
	 * to 6 does nothing; 6 to 7 throws.
	 */
	public static void onUpgrade(
			final SQLiteDatabase database,
			int oldVersion,
			final int newVersion)
	{

		// Tables from before version 1 are not migrated. Dropping first lets createTable run
		// without a name clash, and every stored ticket is lost.
		if (oldVersion < 1) {
			Log.i(TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
			database.execSQL("DROP TABLE IF EXISTS dBticket;");
			createTable(database);

		} 
		else {

			// For versions 1 to 5 the table is rebuilt, not altered. A new table with the full
			// schema is created, the old rows are copied across, and then the old table is dropped
			// and the new one renamed into place.
			if (oldVersion <= 5) {
				// Same columns, types, defaults and UNIQUE clause as createTable, under the name
				// dBticket_tmp so both tables can exist while rows are copied. If the two
				// definitions drift apart, upgraded and fresh databases end up with different
				// schemas.
				String createTable = "CREATE TABLE dBticket_tmp (" + TicketColumn._ID.getName() + " " + TicketColumn._ID.getType() + " PRIMARY KEY AUTOINCREMENT, "
				+ TicketColumn.WS_ID.getName() + " " + TicketColumn.WS_ID.getType() + ", "
				+ TicketColumn.CREATION.getName() + " " + TicketColumn.CREATION.getType() + ", "
				+ TicketColumn.PUBLIC_KEY.getName() + " " + TicketColumn.PUBLIC_KEY.getType() + ", "
				+ TicketColumn.USER_ID.getName() + " " + TicketColumn.USER_ID.getType() + ", "
				+ TicketColumn.ACTIVATION.getName() + " " + TicketColumn.ACTIVATION.getType() + ", "
				+ TicketColumn.HASH.getName() + " " + TicketColumn.HASH.getType() + ", "
				+ TicketColumn.DEVICE_HASH.getName() + " " + TicketColumn.DEVICE_HASH.getType() + ", "
				+ TicketColumn.PRICE.getName() + " " + TicketColumn.PRICE.getType() + ", "
				+ TicketColumn.TAX.getName() + " " + TicketColumn.TAX.getType() + ", "
				+ TicketColumn.FROM_BUS_STOP_WS_ID.getName() + " " + TicketColumn.FROM_BUS_STOP_WS_ID.getType() + ", "
				+ TicketColumn.TO_BUS_STOP_WS_ID.getName() + " " + TicketColumn.TO_BUS_STOP_WS_ID.getType() + ", "
				+ TicketColumn.FROM_ZONE_ID.getName() + " " + TicketColumn.FROM_ZONE_ID.getType() + ", "
				+ TicketColumn.TO_ZONE_ID.getName() + " " + TicketColumn.TO_ZONE_ID.getType() + ", "
				+ TicketColumn.PAYLOAD.getName() + " " + TicketColumn.PAYLOAD.getType() + ", "
				+ TicketColumn.ORDER_LINES.getName() + " " + TicketColumn.ORDER_LINES.getType() + ", "
				+ TicketColumn.FROM_BUS_STOP_NAME.getName() + " " + TicketColumn.FROM_BUS_STOP_NAME.getType() + ", "
				+ TicketColumn.TO_BUS_STOP_NAME.getName() + " " + TicketColumn.TO_BUS_STOP_NAME.getType() + ", "
				+ TicketColumn.VALID.getName() + " " + TicketColumn.VALID.getType() + ", "
				+ TicketColumn.ACTIVE.getName() + " " + TicketColumn.ACTIVE.getType() + ", "
				+ TicketColumn.TICKET_IS_ONLINE.getName() + " " + TicketColumn.TICKET_IS_ONLINE.getType() + " DEFAULT 0, "
				+ TicketColumn.INTERNAL_CURRENT_STATE.getName() + " " + TicketColumn.INTERNAL_CURRENT_STATE.getType() + " DEFAULT 2, "
				+ TicketColumn.PRODUCT_ID.getName() + " " + TicketColumn.PRODUCT_ID.getType() + " DEFAULT 0, "
				+ TicketColumn.TYPE_CODE.getName() + " " + TicketColumn.TYPE_CODE.getType() + ", "
				+ TicketColumn.LINE_ID.getName() + " " + TicketColumn.LINE_ID.getType() + " DEFAULT 0, "
				+ TicketColumn.ROUTE_ID.getName() + " " + TicketColumn.ROUTE_ID.getType() + " DEFAULT 0, "
				+ TicketColumn.SIGN.getName() + " " + TicketColumn.SIGN.getType() + ", "
				+ TicketColumn.IS_ROUNDTRIP.getName() + " " + TicketColumn.IS_ROUNDTRIP.getType() + ", "
				+ TicketColumn.COUNTER.getName() + " " + TicketColumn.COUNTER.getType() + " DEFAULT 0, "
				+ TicketColumn.IS_TICKET_EXPIRED.getName() + " " + TicketColumn.IS_TICKET_EXPIRED.getType() + " DEFAULT 0, "
				+ TicketColumn.IS_TICKET_ACTIVATED.getName() + " " + TicketColumn.IS_TICKET_ACTIVATED.getType() + " DEFAULT 0, "
				+ TicketColumn.ACTIVE_EXPIRATION_TIME.getName() + " " + TicketColumn.ACTIVE_EXPIRATION_TIME.getType() + ", "
				+ TicketColumn.PURCHASE_TYPE.getName() + " " + TicketColumn.PURCHASE_TYPE.getType()
				+ ", UNIQUE ("+TicketColumn.WS_ID.getName() + "));";

				// The temporary table must not already exist, since this CREATE TABLE has no IF
				// NOT EXISTS either.
				database.execSQL(createTable);

				// Reads 32 columns from the old dBticket and supplies '' as the 33rd value,
				// PURCHASE_TYPE, so every migrated ticket gets an empty purchase type. The type
				// word after each column name only acts as a result alias. INSERT ... SELECT fills
				// dBticket_tmp by position, so this order must match the CREATE above. The old
				// table must already have all 32 of these columns, or the statement fails.
				String insertTable = "INSERT INTO  dBticket_tmp SELECT "
						+ TicketColumn._ID.getName() + " " + TicketColumn._ID.getType() + ", "
						+ TicketColumn.WS_ID.getName() + " " + TicketColumn.WS_ID.getType() + ", "
						+ TicketColumn.CREATION.getName() + " " + TicketColumn.CREATION.getType() + ", "
						+ TicketColumn.PUBLIC_KEY.getName() + " " + TicketColumn.PUBLIC_KEY.getType() + ", "
						+ TicketColumn.USER_ID.getName() + " " + TicketColumn.USER_ID.getType() + ", "
						+ TicketColumn.ACTIVATION.getName() + " " + TicketColumn.ACTIVATION.getType() + ", "
						+ TicketColumn.HASH.getName() + " " + TicketColumn.HASH.getType() + ", "
						+ TicketColumn.DEVICE_HASH.getName() + " " + TicketColumn.DEVICE_HASH.getType() + ", "
						+ TicketColumn.PRICE.getName() + " " + TicketColumn.PRICE.getType() + ", "
						+ TicketColumn.TAX.getName() + " " + TicketColumn.TAX.getType() + ", "
						+ TicketColumn.FROM_BUS_STOP_WS_ID.getName() + " " + TicketColumn.FROM_BUS_STOP_WS_ID.getType() + ", "
						+ TicketColumn.TO_BUS_STOP_WS_ID.getName() + " " + TicketColumn.TO_BUS_STOP_WS_ID.getType() + ", "
						+ TicketColumn.FROM_ZONE_ID.getName() + " " + TicketColumn.FROM_ZONE_ID.getType() + ", "
						+ TicketColumn.TO_ZONE_ID.getName() + " " + TicketColumn.TO_ZONE_ID.getType() + ", "
						+ TicketColumn.PAYLOAD.getName() + " " + TicketColumn.PAYLOAD.getType() + ", "
						+ TicketColumn.ORDER_LINES.getName() + " " + TicketColumn.ORDER_LINES.getType() + ", "
						+ TicketColumn.FROM_BUS_STOP_NAME.getName() + " " + TicketColumn.FROM_BUS_STOP_NAME.getType() + ", "
						+ TicketColumn.TO_BUS_STOP_NAME.getName() + " " + TicketColumn.TO_BUS_STOP_NAME.getType() + ", "
						+ TicketColumn.VALID.getName() + " " + TicketColumn.VALID.getType() + ", "
						+ TicketColumn.ACTIVE.getName() + " " + TicketColumn.ACTIVE.getType() + ", "
						+ TicketColumn.TICKET_IS_ONLINE.getName() + " " + TicketColumn.TICKET_IS_ONLINE.getType() + ", "
						+ TicketColumn.INTERNAL_CURRENT_STATE.getName() + " " + TicketColumn.INTERNAL_CURRENT_STATE.getType() + ", "
						+ TicketColumn.PRODUCT_ID.getName() + " " + TicketColumn.PRODUCT_ID.getType() + ", "
						+ TicketColumn.TYPE_CODE.getName() + " " + TicketColumn.TYPE_CODE.getType() + ", "
						+ TicketColumn.LINE_ID.getName() + " " + TicketColumn.LINE_ID.getType() + ", "
						+ TicketColumn.ROUTE_ID.getName() + " " + TicketColumn.ROUTE_ID.getType() + ", "
						+ TicketColumn.SIGN.getName() + " " + TicketColumn.SIGN.getType() + ", "
						+ TicketColumn.IS_ROUNDTRIP.getName() + " " + TicketColumn.IS_ROUNDTRIP.getType() + ", "
						+ TicketColumn.COUNTER.getName() + " " + TicketColumn.COUNTER.getType() + ", "
						+ TicketColumn.IS_TICKET_EXPIRED.getName() + " " + TicketColumn.IS_TICKET_EXPIRED.getType() + ", "
						+ TicketColumn.IS_TICKET_ACTIVATED.getName() + " " + TicketColumn.IS_TICKET_ACTIVATED.getType() + ", "
						+ TicketColumn.ACTIVE_EXPIRATION_TIME.getName() + " " + TicketColumn.ACTIVE_EXPIRATION_TIME.getType()
						+ ", '' FROM dBticket;";

				// Copying _id along with the other columns keeps existing row ids across the
				// rebuild. Any WS_ID duplicated in the old table would break the UNIQUE constraint
				// here.
				database.execSQL(insertTable);
				// The old table is dropped only after its rows are copied. Its name has to be free
				// before the rename on the next line can succeed.
				database.execSQL("DROP TABLE dBticket;");
				// After the rename, the rebuilt table answers to dBticket again, so contentUri and
				// the insert statement keep working.
				database.execSQL("ALTER TABLE dBticket_tmp RENAME TO dBticket;");

				// Marks the schema as version 5, so the check below passes only when newVersion is
				// 5.
				oldVersion = 5;
			}




			// Any oldVersion above 5 reaches this check unchanged, so only an upgrade to the same
			// version passes. Every other case throws IllegalStateException.
			if (oldVersion != newVersion) {
				throw new IllegalStateException("Error upgrading the database to version " + newVersion);
			}
		}
	}

	/**
	 * Builds the insert text from TicketQueries.insertPrefix, the table name and 32 column names.
	 * _id is left out so SQLite assigns it through AUTOINCREMENT. The column order here fixes the
	 * placeholder positions bindValues relies on.
	 */
	static String getInsertSql()
	{
		// Whatever TicketQueries.insertPrefix holds comes directly before the table name, so it
		// must end in a way that lets "dBticket" follow it.
		StringBuilder builder = new StringBuilder(TicketQueries.insertPrefix);
		builder.append("dBticket").append(" ( ");
		builder.append(TicketColumn.WS_ID.getName()).append(", ");
		builder.append(TicketColumn.CREATION.getName()).append(", ");
		builder.append(TicketColumn.PUBLIC_KEY.getName()).append(", ");
		builder.append(TicketColumn.USER_ID.getName()).append(", ");
		builder.append(TicketColumn.ACTIVATION.getName()).append(", ");
		builder.append(TicketColumn.HASH.getName()).append(", ");
		builder.append(TicketColumn.DEVICE_HASH.getName()).append(", ");
		builder.append(TicketColumn.PRICE.getName()).append(", ");
		builder.append(TicketColumn.TAX.getName()).append(", ");
		builder.append(TicketColumn.FROM_BUS_STOP_WS_ID.getName()).append(", ");
		builder.append(TicketColumn.TO_BUS_STOP_WS_ID.getName()).append(", ");
		builder.append(TicketColumn.FROM_ZONE_ID.getName()).append(", ");
		builder.append(TicketColumn.TO_ZONE_ID.getName()).append(", ");
		builder.append(TicketColumn.PAYLOAD.getName()).append(", ");
		builder.append(TicketColumn.ORDER_LINES.getName()).append(", ");
		builder.append(TicketColumn.FROM_BUS_STOP_NAME.getName()).append(", ");
		builder.append(TicketColumn.TO_BUS_STOP_NAME.getName()).append(", ");
		builder.append(TicketColumn.VALID.getName()).append(", ");
		builder.append(TicketColumn.ACTIVE.getName()).append(", ");
		builder.append(TicketColumn.TICKET_IS_ONLINE.getName()).append(", ");
		builder.append(TicketColumn.INTERNAL_CURRENT_STATE.getName()).append(", ");
		builder.append(TicketColumn.PRODUCT_ID.getName()).append(", ");
		builder.append(TicketColumn.TYPE_CODE.getName()).append(", ");
		builder.append(TicketColumn.LINE_ID.getName()).append(", ");
		builder.append(TicketColumn.ROUTE_ID.getName()).append(", ");
		builder.append(TicketColumn.SIGN.getName()).append(", ");
		builder.append(TicketColumn.IS_ROUNDTRIP.getName()).append(", ");
		builder.append(TicketColumn.COUNTER.getName()).append(", ");
		builder.append(TicketColumn.IS_TICKET_EXPIRED.getName()).append(", ");
		builder.append(TicketColumn.IS_TICKET_ACTIVATED.getName()).append(", ");
		builder.append(TicketColumn.ACTIVE_EXPIRATION_TIME.getName()).append(", ");
		builder.append(TicketColumn.PURCHASE_TYPE.getName());		
		// Thirty-two placeholders, one per named column. Adding a column means adding a name
		// above, a placeholder here and a bind call in bindValues.
		builder.append(" ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		return builder.toString();
	} 

	/**
	 * Fills all 32 placeholders of the statement from getInsertSql in the same order. Text columns
	 * that are absent or null in values are stored as empty strings. The numeric ones are unboxed
	 * straight into bindLong or bindDouble, so each must be present and convertible. Otherwise
	 * getAsLong or getAsDouble returns null and unboxing throws NullPointerException.
	 */
	static void bindValues(final SQLiteStatement sqlite_statement, final ContentValues values)
	{
		// Position 1 is WS_ID, the column under the UNIQUE constraint.
		final Long wsId = values.getAsLong(TicketColumn.WS_ID.getName());
		sqlite_statement.bindLong(1, wsId);
		// A missing text value becomes "" rather than SQL NULL. For example, a ContentValues
		// without CREATION stores an empty string in that column.
		final String mCreation = values.getAsString(TicketColumn.CREATION.getName());
		final String creation = (mCreation == null) ? "" : mCreation;
		sqlite_statement.bindString(2, creation);
		final String mPublicKey = values.getAsString(TicketColumn.PUBLIC_KEY.getName());
		final String publicKey = (mPublicKey == null) ? "" : mPublicKey;
		sqlite_statement.bindString(3, publicKey);
		final Long userId = values.getAsLong(TicketColumn.USER_ID.getName());
		sqlite_statement.bindLong(4, userId);
		final String mActivation = values.getAsString(TicketColumn.ACTIVATION.getName());
		final String activation = (mActivation == null) ? "" : mActivation;
		sqlite_statement.bindString(5, activation);
		final String mHash = values.getAsString(TicketColumn.HASH.getName());
		final String hash = (mHash == null) ? "" : mHash;
		sqlite_statement.bindString(6, hash);
		final String mDeviceHash = values.getAsString(TicketColumn.DEVICE_HASH.getName());
		final String deviceHash = (mDeviceHash == null) ? "" : mDeviceHash;
		sqlite_statement.bindString(7, deviceHash);
		// PRICE and TAX are the only floating-point values; both go through getAsDouble and
		// bindDouble and must be present.
		final Double price = values.getAsDouble(TicketColumn.PRICE.getName());
		sqlite_statement.bindDouble(8, price);
		final Double tax = values.getAsDouble(TicketColumn.TAX.getName());
		sqlite_statement.bindDouble(9, tax);
		final Long fromBusStopWsId = values.getAsLong(TicketColumn.FROM_BUS_STOP_WS_ID.getName());
		sqlite_statement.bindLong(10, fromBusStopWsId);
		final Long toBusStopWsId = values.getAsLong(TicketColumn.TO_BUS_STOP_WS_ID.getName());
		sqlite_statement.bindLong(11, toBusStopWsId);
		final Long fromZoneId = values.getAsLong(TicketColumn.FROM_ZONE_ID.getName());
		sqlite_statement.bindLong(12, fromZoneId);
		final Long toZoneId = values.getAsLong(TicketColumn.TO_ZONE_ID.getName());
		sqlite_statement.bindLong(13, toZoneId);
		final String mPayload = values.getAsString(TicketColumn.PAYLOAD.getName());
		final String payload = (mPayload == null) ? "" : mPayload;
		sqlite_statement.bindString(14, payload);
		final String mOrderLines = values.getAsString(TicketColumn.ORDER_LINES.getName());
		final String orderLines = (mOrderLines == null) ? "" : mOrderLines;
		sqlite_statement.bindString(15, orderLines);
		final String mFromBusStopName = values.getAsString(TicketColumn.FROM_BUS_STOP_NAME.getName());
		final String fromBusStopName = (mFromBusStopName == null) ? "" : mFromBusStopName;
		sqlite_statement.bindString(16, fromBusStopName);
		final String mToBusStopName = values.getAsString(TicketColumn.TO_BUS_STOP_NAME.getName());
		final String toBusStopName = (mToBusStopName == null) ? "" : mToBusStopName;
		sqlite_statement.bindString(17, toBusStopName);
		// VALID and ACTIVE have no table default, and like every other numeric field here they
		// must be set in values.
		final Long valid = values.getAsLong(TicketColumn.VALID.getName());
		sqlite_statement.bindLong(18, valid);
		final Long active = values.getAsLong(TicketColumn.ACTIVE.getName());
		sqlite_statement.bindLong(19, active);
		// TICKET_IS_ONLINE, INTERNAL_CURRENT_STATE and PRODUCT_ID have table defaults of 0, 2 and
		// 0. Those defaults never apply here because a value is always bound, so callers must set
		// all three.
		final Long ticketIsOnline = values.getAsLong(TicketColumn.TICKET_IS_ONLINE.getName());
		sqlite_statement.bindLong(20, ticketIsOnline);
		final Long internalCurrentState = values.getAsLong(TicketColumn.INTERNAL_CURRENT_STATE.getName());
		sqlite_statement.bindLong(21, internalCurrentState);
		final Long productId = values.getAsLong(TicketColumn.PRODUCT_ID.getName());
		sqlite_statement.bindLong(22, productId);
		final String mTypeCode = values.getAsString(TicketColumn.TYPE_CODE.getName());
		final String typeCode = (mTypeCode == null) ? "" : mTypeCode;
		sqlite_statement.bindString(23, typeCode);
		// LINE_ID and ROUTE_ID also carry DEFAULT 0 in the schema but must still be supplied in
		// values.
		final Long lineId = values.getAsLong(TicketColumn.LINE_ID.getName());
		sqlite_statement.bindLong(24, lineId);
		final Long routeId = values.getAsLong(TicketColumn.ROUTE_ID.getName());
		sqlite_statement.bindLong(25, routeId);
		final String mSign = values.getAsString(TicketColumn.SIGN.getName());
		final String sign = (mSign == null) ? "" : mSign;
		sqlite_statement.bindString(26, sign);		
		final Long isRoundTrip = values.getAsLong(TicketColumn.IS_ROUNDTRIP.getName());
		sqlite_statement.bindLong(27, isRoundTrip);
		// COUNTER, IS_TICKET_EXPIRED and IS_TICKET_ACTIVATED likewise have DEFAULT 0 in the schema
		// yet are always bound from values.
		final Long counter = values.getAsLong(TicketColumn.COUNTER.getName());
		sqlite_statement.bindLong(28, counter);
		final Long isTicketExpired = values.getAsLong(TicketColumn.IS_TICKET_EXPIRED.getName());
		sqlite_statement.bindLong(29, isTicketExpired);
		final Long isTicketActivated = values.getAsLong(TicketColumn.IS_TICKET_ACTIVATED.getName());
		sqlite_statement.bindLong(30, isTicketActivated);
		// ACTIVE_EXPIRATION_TIME is read as text, so an empty string, not NULL, marks a missing
		// value.
		final String activeExpirationTime = values.getAsString(TicketColumn.ACTIVE_EXPIRATION_TIME.getName());
		final String activeExpTime = (activeExpirationTime == null) ? "" : activeExpirationTime;
		sqlite_statement.bindString(31, activeExpTime);
		// PURCHASE_TYPE fills the last placeholder, 32. It is also the column the version-5
		// migration fills with ''.
		final String purchaseType = values.getAsString(TicketColumn.PURCHASE_TYPE.getName());
		final String purchasingType = (purchaseType == null) ? "" : purchaseType;
		sqlite_statement.bindString(32, purchasingType);
	}
}
