/*
 * Manages the dBfee_type table: its DDL, upgrade handling and a positional insert. Names and types
 * come from FeeTypeColumn, and getInsertSql and bindValues share one column order, so a caller
 * compiles the SQL into an SQLiteStatement and binds each row's ContentValues before executing it.
 */
package no.dalletro.mobileticket.data.provider;

import static no.dalletro.mobileticket.data.provider.FeeTypeColumn.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

public final class FeeTypeTable extends ProviderContract {
    public static final Uri contentUri = Uri.parse(CONTENT_URI + "/dBfee_type");

    /**
     * Projection in FeeTypeColumn declaration order; index 5 is price, matching
     * PRICE.getOrdinal().
     */
    public static final String[] allColumns = new String[] {
            _ID.getName(),
            WS_ID.getName(),
            ROUTE_ID.getName(),
            FEE_TYPE_ID.getName(),
            NAME.getName(),
            PRICE.getName(),
            PRICE_ROUNDTRIP.getName(),
            NOW.getName(),
            LINE_WS_ID.getName(),
            PRODUCT_WS_ID.getName(),
            FEE_TYPE_DESCRIPTION.getName()
    };

    private final static String logTag = FeeTypeTable.class.getSimpleName();

    private FeeTypeTable() {}

    /**
     * Only _id carries a constraint, as the autoincrement key; every other column accepts NULL,
     * though bindValues never writes NULL into the text columns.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dBfee_type (" +
                _ID.getName()                   + " " + _ID.getSqlType() + " PRIMARY KEY AUTOINCREMENT, " +
                WS_ID.getName()                 + " " + WS_ID.getSqlType() + ", " +
                ROUTE_ID.getName()              + " " + ROUTE_ID.getSqlType() + ", " +
                FEE_TYPE_ID.getName()           + " " + FEE_TYPE_ID.getSqlType() + ", " +
                NAME.getName()                  + " " + NAME.getSqlType() + ", " +
                PRICE.getName()                 + " " + PRICE.getSqlType() + ", " +
                PRICE_ROUNDTRIP.getName()       + " " + PRICE_ROUNDTRIP.getSqlType() + ", " +
                NOW.getName()                   + " " + NOW.getSqlType() + ", " +
                LINE_WS_ID.getName()            + " " + LINE_WS_ID.getSqlType() + ", " +
                PRODUCT_WS_ID.getName()         + " " + PRODUCT_WS_ID.getSqlType() + ", " +
                FEE_TYPE_DESCRIPTION.getName()  + " " + FEE_TYPE_DESCRIPTION.getSqlType() + ");");
    }

    /**
     * Drops and recreates the table when oldVersion is below 1, losing all fee types. Any other
     * older version needs no schema change and is treated as already at newVersion; only an
     * oldVersion above newVersion, such as 4 to 3, leaves the versions mismatched and throws.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, final int newVersion) {
        if (oldVersion < 1) {
            Log.i(logTag, "Upgrading from version " + oldVersion + " to " + newVersion +
                ", data will be lost!");
            db.execSQL("DROP TABLE IF EXISTS dBfee_type;");
            createTable(db);
        } else {
            int workingVersion = oldVersion;

            if (workingVersion < newVersion) {
                workingVersion = newVersion;
            }

            if (workingVersion != newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " +
                    newVersion);
            }
        }
    }

    /**
     * Omits _id so SQLite assigns it; the ten columns map to ten placeholders that bindValues
     * fills in this order.
     */
    static String getInsertSql() {
        return "INSERT INTO dBfee_type ( " +
                WS_ID.getName()                 + ", " +
                ROUTE_ID.getName()              + ", " +
                FEE_TYPE_ID.getName()           + ", " +
                NAME.getName()                  + ", " +
                PRICE.getName()                 + ", " +
                PRICE_ROUNDTRIP.getName()       + ", " +
                NOW.getName()                   + ", " +
                LINE_WS_ID.getName()            + ", " +
                PRODUCT_WS_ID.getName()         + ", " +
                FEE_TYPE_DESCRIPTION.getName() +
                " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    /**
     * Placeholders 1 to 3 take ws_id, route_id and fee_type_id, and 5 and 6 take the two prices as
     * doubles. Text fields fall back to an empty string, but a missing numeric key yields a null
     * wrapper whose unboxing throws, so those keys must be present.
     */
    static void bindValues(final SQLiteStatement insert, final ContentValues values) {
        int bindId = 0;

        insert.bindLong(++bindId, values.getAsLong(WS_ID.getName()));
        insert.bindLong(++bindId, values.getAsLong(ROUTE_ID.getName()));
        insert.bindLong(++bindId, values.getAsLong(FEE_TYPE_ID.getName()));
        String value = values.getAsString(NAME.getName());
        insert.bindString(++bindId, value != null ? value : "");
        insert.bindDouble(++bindId, values.getAsDouble(PRICE.getName()));
        insert.bindDouble(++bindId, values.getAsDouble(PRICE_ROUNDTRIP.getName()));
        value = values.getAsString(NOW.getName());
        insert.bindString(++bindId, value != null ? value : "");
        insert.bindLong(++bindId, values.getAsLong(LINE_WS_ID.getName()));
        insert.bindLong(++bindId, values.getAsLong(PRODUCT_WS_ID.getName()));
        value = values.getAsString(FEE_TYPE_DESCRIPTION.getName());
        insert.bindString(++bindId, value != null ? value : "");
    }
}
