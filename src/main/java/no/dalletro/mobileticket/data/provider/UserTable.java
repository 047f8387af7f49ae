package no.dalletro.mobileticket.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

public final class UserTable extends ProviderContract {

    private static final String TAG = UserTable.class.getSimpleName();

    private UserTable() {
    }

    /**
     * Content URI for the dBuser table, made by appending the table name to the provider's base
     * URI.
     */
    public static final Uri contentUri = Uri.parse(CONTENT_URI + "/dBuser");
    /** Projection of all columns of this table */
    public static final String[] PROJECTION = new String[] {
        UserColumn._ID.getName(),
        UserColumn.WS_ID.getName(),
        UserColumn.NUMBER.getName(),
        UserColumn.EMAIL.getName(),
        };

    /**
     * Create the user table
     *
     * @param db The writable database
     */
    public static void createTable(final SQLiteDatabase db) {
        // Names and types come from UserColumn, so changing a constant there changes the created
        // schema. Because _id uses AUTOINCREMENT, ids are never reused.
        db.execSQL("CREATE TABLE dBuser ("
                + UserColumn._ID.getName() + " " + UserColumn._ID.getType() + " PRIMARY KEY AUTOINCREMENT, "
                + UserColumn.WS_ID.getName() + " " + UserColumn.WS_ID.getType() + ", "
                + UserColumn.NUMBER.getName() + " " + UserColumn.NUMBER.getType() + ", "
                + UserColumn.EMAIL.getName() + " " + UserColumn.EMAIL.getType()
                + ");");
    }

    /**
     * Upgrades the user table. Versions below 1 drop and recreate the table.
     *
     * @param db The writable database
     * @param oldVersion The old database version
     * @param newVersion The new database version
     */
    public static void upgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Any version below 1 loses all rows, because the table is dropped and rebuilt empty.
        if (oldVersion < 1) {
            Log.i(TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
            db.execSQL("DROP TABLE IF EXISTS dBuser;");
            UserTable.createTable(db);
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
        return "INSERT INTO dBuser ( "
                + UserColumn.WS_ID.getName() + ", "
                + UserColumn.NUMBER.getName() + ", "
                + UserColumn.EMAIL.getName() + " ) VALUES (?, ?, ?)";
    }

    /** Binds content values into the insert statement */
    static void bindValues(final SQLiteStatement stmnt, final ContentValues values) {
        // Bind order must match getInsertSql. WS_ID is unboxed, so a missing WS_ID throws
        // NullPointerException; missing strings are stored as "".
        int i = 1;
        stmnt.bindLong(i++, values.getAsLong(UserColumn.WS_ID.getName()));
        String valNUMBER = values.getAsString(UserColumn.NUMBER.getName());
        stmnt.bindString(i++, valNUMBER != null ? valNUMBER : "");
        String valEMAIL = values.getAsString(UserColumn.EMAIL.getName());
        stmnt.bindString(i++, valEMAIL != null ? valEMAIL : "");
    }

}
