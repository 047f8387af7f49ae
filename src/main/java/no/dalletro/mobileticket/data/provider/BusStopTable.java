/*
 * Owns the SQLite schema of the dBbus_stop table: creating it, migrating it between database
 * versions and preparing a reusable insert. Every column name and type comes from BusStopColumn,
 * so the CREATE, the migration copy, the INSERT column list and allColumns must keep the same set
 * and order. A caller compiles getInsertSql into an SQLiteStatement, then calls bindValues with a
 * ContentValues keyed by column name for each row before executing it.
 */
package no.dalletro.mobileticket.data.provider;

import static no.dalletro.mobileticket.data.provider.BusStopColumn.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

public final class BusStopTable extends ProviderContract {
    /**
     * Content URI for this table: the shared base from ProviderContract with the table name
     * appended as a path segment.
     */
    public static final Uri contentUri = Uri.parse(CONTENT_URI + "/dBbus_stop");

    /**
     * Projection of all columns in BusStopColumn declaration order, so a cursor built from it
     * finds each column at that constant's ordinal.
     */
    public static final String[] allColumns = new String[] {
        _ID.getName(),
        WS_ID.getName(),
        NAME.getName(),
        LONGITUDE.getName(),
        LATITUDE.getName(),
        ROUTE_ID.getName(),
        ZONE_ID.getName(),
        ZONE_NAME.getName(),
        FAV_COUNTER.getName(),
        LINE_ID.getName(),
        SPECIAL.getName(),
        PRODUCT_WS_ID.getName(),
        ENTRY.getName(),
        EXIT.getName(),
        SORT_ORDER.getName()
    };

    private final static String logTag = BusStopTable.class.getSimpleName();

    private BusStopTable() {}

    /**
     * Builds the DDL by joining name and type for each column; _id becomes the autoincrement key,
     * and fav_counter defaults to 0 only for inserts that omit it, which getInsertSql never does.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dBbus_stop (" +
                _ID.getName()           + " " + _ID.getSqlType() + " PRIMARY KEY AUTOINCREMENT, " +
                WS_ID.getName()         + " " + WS_ID.getSqlType() + ", " +
                NAME.getName()          + " " + NAME.getSqlType() + ", " +
                LONGITUDE.getName()     + " " + LONGITUDE.getSqlType() + ", " +
                LATITUDE.getName()      + " " + LATITUDE.getSqlType() + ", " +
                ROUTE_ID.getName()      + " " + ROUTE_ID.getSqlType() + ", " +
                ZONE_ID.getName()       + " " + ZONE_ID.getSqlType() + ", " +
                ZONE_NAME.getName()     + " " + ZONE_NAME.getSqlType() + ", " +
                FAV_COUNTER.getName()   + " " + FAV_COUNTER.getSqlType() + " DEFAULT 0, " +
                LINE_ID.getName()       + " " + LINE_ID.getSqlType() + ", " +
                SPECIAL.getName()       + " " + SPECIAL.getSqlType() + ", " +
                PRODUCT_WS_ID.getName() + " " + PRODUCT_WS_ID.getSqlType() + ", " +
                ENTRY.getName()         + " " + ENTRY.getSqlType() + ", " +
                EXIT.getName()          + " " + EXIT.getSqlType() + ", " +
                SORT_ORDER.getName()    + " " + SORT_ORDER.getSqlType() + ");");
    }

    /**
     * Migrates from oldVersion to newVersion. Below version 1 nothing is kept: the table is
     * dropped and recreated. Otherwise a step runs only while the working version is below its
     * target, so a database at version 2 goes through the rebuild and ends at 3.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, final int newVersion) {
        if (oldVersion < 1) {
            Log.i(logTag, "Upgrading from version " + oldVersion + " to " + newVersion +
                ", data will be lost!");
            db.execSQL("DROP TABLE IF EXISTS dBbus_stop;");
            createTable(db);
        } else {
            int workingVersion = oldVersion;

            // Creates the new layout under a temporary name, copies the old rows into it, then
            // swaps the names; the old table has to exist until its rows are copied.
            if (workingVersion < 3) {
                // Rebuild the table with entry, exit and sort_order, filled with -1 for existing rows
                db.execSQL("CREATE TABLE dBbus_stop_tmp (" +
                    _ID.getName()           + " " + _ID.getSqlType() + " PRIMARY KEY AUTOINCREMENT, " +
                    WS_ID.getName()         + " " + WS_ID.getSqlType() + ", " +
                    NAME.getName()          + " " + NAME.getSqlType() + ", " +
                    LONGITUDE.getName()     + " " + LONGITUDE.getSqlType() + ", " +
                    LATITUDE.getName()      + " " + LATITUDE.getSqlType() + ", " +
                    ROUTE_ID.getName()      + " " + ROUTE_ID.getSqlType() + ", " +
                    ZONE_ID.getName()       + " " + ZONE_ID.getSqlType() + ", " +
                    ZONE_NAME.getName()     + " " + ZONE_NAME.getSqlType() + ", " +
                    FAV_COUNTER.getName()   + " " + FAV_COUNTER.getSqlType() + " DEFAULT 0, " +
                    LINE_ID.getName()       + " " + LINE_ID.getSqlType() + ", " +
                    SPECIAL.getName()       + " " + SPECIAL.getSqlType() + ", " +
                    PRODUCT_WS_ID.getName() + " " + PRODUCT_WS_ID.getSqlType() + ", " +
                    ENTRY.getName()         + " " + ENTRY.getSqlType() + ", " +
                    EXIT.getName()          + " " + EXIT.getSqlType() + ", " +
                    SORT_ORDER.getName()    + " " + SORT_ORDER.getSqlType() + ");");
                // Copies rows by position, so the SELECT list must follow the new column order;
                // the three trailing -1 literals fill entry, exit and sort_order, and copying _id
                // keeps existing row ids.
                db.execSQL("INSERT INTO  dBbus_stop_tmp SELECT " +
                    _ID.getName()           + " " + _ID.getSqlType() + ", " +
                    WS_ID.getName()         + " " + WS_ID.getSqlType() + ", " +
                    NAME.getName()          + " " + NAME.getSqlType() + ", " +
                    LONGITUDE.getName()     + " " + LONGITUDE.getSqlType() + ", " +
                    LATITUDE.getName()      + " " + LATITUDE.getSqlType() + ", " +
                    ROUTE_ID.getName()      + " " + ROUTE_ID.getSqlType() + ", " +
                    ZONE_ID.getName()       + " " + ZONE_ID.getSqlType() + ", " +
                    ZONE_NAME.getName()     + " " + ZONE_NAME.getSqlType() + ", " +
                    FAV_COUNTER.getName()   + " " + FAV_COUNTER.getSqlType() + ", " +
                    LINE_ID.getName()       + " " + LINE_ID.getSqlType() + ", " +
                    SPECIAL.getName()       + " " + SPECIAL.getSqlType() + ", " +
                    PRODUCT_WS_ID.getName() + " " + PRODUCT_WS_ID.getSqlType() + ", " +
                    "-1, -1, -1 " +
                    "FROM dBbus_stop;");
                // Dropping the original before the rename frees the dBbus_stop name for the
                // rebuilt table.
                db.execSQL("DROP TABLE dBbus_stop;");
                db.execSQL("ALTER TABLE dBbus_stop_tmp RENAME TO dBbus_stop;");
                workingVersion = 3;
            }

            // No later structural step exists, so any lower working version jumps straight to the
            // target.
            if (workingVersion < newVersion) {
                workingVersion = newVersion;
            }

            // Reached only when the working version ends above newVersion, for example oldVersion
            // 5 with newVersion 4.
            if (workingVersion != newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " +
                    newVersion);
            }
        }
    }

    /**
     * Lists every column except _id, which SQLite assigns; bindValues fills the fourteen
     * placeholders in this same order, so both must change together.
     */
    static String getInsertSql() {
        return "INSERT INTO dBbus_stop ( " +
            WS_ID.getName()         + ", " +
            NAME.getName()          + ", " +
            LONGITUDE.getName()     + ", " +
            LATITUDE.getName()      + ", " +
            ROUTE_ID.getName()      + ", " +
            ZONE_ID.getName()       + ", " +
            ZONE_NAME.getName()     + ", " +
            FAV_COUNTER.getName()   + ", " +
            LINE_ID.getName()       + ", " +
            SPECIAL.getName()       + ", " +
            PRODUCT_WS_ID.getName() + ", " +
            ENTRY.getName()         + ", " +
            EXIT.getName()          + ", " +
            SORT_ORDER.getName() +
            " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    /**
     * Binds one row to a statement compiled from getInsertSql; indexes are 1-based, so the
     * pre-increment turns 0 into 1 for ws_id. Missing text values are stored as empty strings
     * instead of NULL, while every integer key must be present, because getAsLong returns null for
     * a missing key and unboxing that for bindLong throws.
     */
    static void bindValues(final SQLiteStatement insert, final ContentValues values) {
        int bindId = 0;

        insert.bindLong(++bindId, values.getAsLong(WS_ID.getName()));
        String value = values.getAsString(NAME.getName());
        insert.bindString(++bindId, value != null ? value : "");
        value = values.getAsString(LONGITUDE.getName());
        insert.bindString(++bindId, value != null ? value : "");
        value = values.getAsString(LATITUDE.getName());
        insert.bindString(++bindId, value != null ? value : "");
        insert.bindLong(++bindId, values.getAsLong(ROUTE_ID.getName()));
        insert.bindLong(++bindId, values.getAsLong(ZONE_ID.getName()));
        value = values.getAsString(ZONE_NAME.getName());
        insert.bindString(++bindId, value != null ? value : "");
        insert.bindLong(++bindId, values.getAsLong(FAV_COUNTER.getName()));
        insert.bindLong(++bindId, values.getAsLong(LINE_ID.getName()));
        insert.bindLong(++bindId, values.getAsLong(SPECIAL.getName()));
        insert.bindLong(++bindId, values.getAsLong(PRODUCT_WS_ID.getName()));
        insert.bindLong(++bindId, values.getAsLong(ENTRY.getName()));
        insert.bindLong(++bindId, values.getAsLong(EXIT.getName()));
        insert.bindLong(++bindId, values.getAsLong(SORT_ORDER.getName()));
    }
}
