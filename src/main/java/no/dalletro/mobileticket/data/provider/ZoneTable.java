package no.dalletro.mobileticket.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

public final class ZoneTable extends ProviderContract {

    private static final String TAG = ZoneTable.class.getSimpleName();

    private ZoneTable() {
    }

    /**
     * Content URI for the dBzone table, made by appending the table name to the provider's base
     * URI.
     */
    public static final Uri contentUri = Uri.parse(CONTENT_URI + "/dBzone");
    /** Projection of all columns of this table */
    public static final String[] PROJECTION = new String[] {
        ZoneColumn._ID.getName(),
        ZoneColumn.ZONE_ID.getName(),
        ZoneColumn.NAME.getName(),
        ZoneColumn.COUNTY.getName(),
        };

    /**
     * Create the zone table
     *
     * @param db The writable database
     */
    public static void createTable(final SQLiteDatabase db) {
        // Names and types come from ZoneColumn, so changing a constant there changes the created
        // schema. Because _id uses AUTOINCREMENT, ids are never reused.
        db.execSQL("CREATE TABLE dBzone ("
                + ZoneColumn._ID.getName() + " " + ZoneColumn._ID.getType() + " PRIMARY KEY AUTOINCREMENT, "
                + ZoneColumn.ZONE_ID.getName() + " " + ZoneColumn.ZONE_ID.getType() + ", "
                + ZoneColumn.NAME.getName() + " " + ZoneColumn.NAME.getType() + ", "
                + ZoneColumn.COUNTY.getName() + " " + ZoneColumn.COUNTY.getType()
                + ");");
    }

    /**
     * Upgrades the zone table. Versions below 1 drop and recreate the table.
     *
     * @param db The writable database
     * @param oldVersion The old database version
     * @param newVersion The new database version
     */
    public static void upgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Any version below 1 loses all zone rows, because the table is dropped and rebuilt empty.
        if (oldVersion < 1) {
            Log.i(TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
            db.execSQL("DROP TABLE IF EXISTS dBzone;");
            ZoneTable.createTable(db);
        } else {
            // This takes the larger of the two versions. It differs from newVersion, and so
            // throws, only when oldVersion is greater; otherwise the table is left unchanged.
            int version = oldVersion;
            if (version < newVersion) {
                version = newVersion;
            }
            if (version != newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }
    }

    /** SQL for the static insert statement */
    static String getInsertSql() {
        // _id is left out so SQLite assigns it. Placeholders 1 to 3 follow the order that
        // bindValues uses.
        return "INSERT INTO dBzone ( "
                + ZoneColumn.ZONE_ID.getName() + ", "
                + ZoneColumn.NAME.getName() + ", "
                + ZoneColumn.COUNTY.getName() + " ) VALUES (?, ?, ?)";
    }

    /** Binds content values into the insert statement */
    static void bindValues(final SQLiteStatement stmnt, final ContentValues values) {
        // Bind order must match getInsertSql. ZONE_ID is bound as text to match its column type,
        // and any missing value is stored as "".
        int i = 1;
        String valZONE_ID = values.getAsString(ZoneColumn.ZONE_ID.getName());
        stmnt.bindString(i++, valZONE_ID != null ? valZONE_ID : "");
        String valNAME = values.getAsString(ZoneColumn.NAME.getName());
        stmnt.bindString(i++, valNAME != null ? valNAME : "");
        String valCOUNTY = values.getAsString(ZoneColumn.COUNTY.getName());
        stmnt.bindString(i++, valCOUNTY != null ? valCOUNTY : "");
    }

}
