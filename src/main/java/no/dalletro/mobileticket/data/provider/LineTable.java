/*
 * Maintains the dBline table: it creates it from LineColumn, handles version upgrades, and
 * supplies the insert SQL plus a binder that fills it. The INSERT column list and bindValues share
 * one order, so a caller compiles the SQL once and binds each row before executing.
 */
package no.dalletro.mobileticket.data.provider;

import static no.dalletro.mobileticket.data.provider.LineColumn.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

public final class LineTable extends ProviderContract {
    public static final Uri contentUri = Uri.parse(CONTENT_URI + "/dBline");

    /**
     * Column projection in LineColumn declaration order, so each LineColumn ordinal is that
     * column's index in a cursor using it.
     */
    public static final String[] allColumns = new String[] {
            _ID.getName(),
            WS_ID.getName(),
            NAME.getName(),
            FROM_ROUTE_ID.getName(),
            TO_ROUTE_ID.getName(),
            PRODUCT_WS_ID.getName()
    };

    private final static String logTag = LineTable.class.getSimpleName();

    private LineTable() {}

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dBline (" +
                _ID.getName()            + " " + _ID.getSqlType() + " PRIMARY KEY AUTOINCREMENT, " +
                WS_ID.getName()          + " " + WS_ID.getSqlType() + ", " +
                NAME.getName()           + " " + NAME.getSqlType() + ", " +
                FROM_ROUTE_ID.getName()  + " " + FROM_ROUTE_ID.getSqlType() + ", " +
                TO_ROUTE_ID.getName()    + " " + TO_ROUTE_ID.getSqlType() + ", " +
                PRODUCT_WS_ID.getName()  + " " + PRODUCT_WS_ID.getSqlType() + ");");
    }

    /**
     * Only a version below 1 rebuilds the table and discards its rows; every other upgrade leaves
     * the schema as is, and the check throws only when oldVersion exceeds newVersion.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, final int newVersion) {
        if (oldVersion < 1) {
            Log.i(logTag, "Upgrading from version " + oldVersion + " to " + newVersion +
                ", data will be lost!");
            db.execSQL("DROP TABLE IF EXISTS dBline;");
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
     * Five columns for five placeholders; _id is left out so SQLite generates it.
     */
    static String getInsertSql() {
        return "INSERT INTO dBline ( " +
        WS_ID.getName()          + ", "+
        NAME.getName()           + ", "+
        FROM_ROUTE_ID.getName()  + ", "+
        TO_ROUTE_ID.getName()    + ", "+
        PRODUCT_WS_ID.getName() +
        " ) VALUES (?, ?, ?, ?, ?)";
    }

    /**
     * Binds ws_id, name, from_route_id, to_route_id and product_ws_id at indexes 1 to 5; a null
     * name becomes an empty string, while each numeric key must exist for its getAsLong result to
     * unbox.
     */
    static void bindValues(final SQLiteStatement insert, final ContentValues values) {
        int bindId = 0;

        insert.bindLong(++bindId, values.getAsLong(WS_ID.getName()));
        String value = values.getAsString(NAME.getName());
        insert.bindString(++bindId, value != null ? value : "");
        insert.bindLong(++bindId, values.getAsLong(FROM_ROUTE_ID.getName()));
        insert.bindLong(++bindId, values.getAsLong(TO_ROUTE_ID.getName()));
        insert.bindLong(++bindId, values.getAsLong(PRODUCT_WS_ID.getName()));
    }
}
