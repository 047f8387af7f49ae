/*
 * Manages the dBnb_timetable table, whose columns come from TimetableColumn: creation with two
 * lookup indexes, version upgrades, and a positional insert. getInsertSql and bindValues share one
 * column order, so a caller compiles the SQL into an SQLiteStatement and binds each row's
 * ContentValues before executing it.
 */
package no.dalletro.mobileticket.data.provider;

import static no.dalletro.mobileticket.data.provider.TimetableColumn.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

public final class NbTimetableTable extends ProviderContract {
    public static final Uri contentUri = Uri.parse(CONTENT_URI + "/dBnb_timetable");

    public static final String[] allColumns = new String[] {
        _ID.getName(),
        STOP_ID.getName(),
        NAME.getName(),
        DIRECTION.getName(),
        DAY_TYPE.getName(),
        TIME.getName(),
        TRIP_TYPE.getName()
    };

    private final static String logTag = NbTimetableTable.class.getSimpleName();

    private NbTimetableTable() {}

    /**
     * Creates the table first and its indexes after, since the indexes reference the table.
     * Direction defaults to 1 only for inserts that omit it, which getInsertSql never does.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dBnb_timetable (" +
                _ID.getName()        + " " + _ID.getColumnType() + " PRIMARY KEY AUTOINCREMENT, " +
                STOP_ID.getName()    + " " + STOP_ID.getColumnType() + ", " +
                NAME.getName()       + " " + NAME.getColumnType() + ", " +
                DIRECTION.getName()  + " " + DIRECTION.getColumnType() + " DEFAULT 1, " +
                DAY_TYPE.getName()   + " " + DAY_TYPE.getColumnType() + ", " +
                TIME.getName()       + " " + TIME.getColumnType() + ", " +
                TRIP_TYPE.getName()  + " " + TRIP_TYPE.getColumnType() + ");");
        // Indexes on day_type and time let SQLite find rows by those columns without scanning the
        // whole table.
        db.execSQL("CREATE INDEX dBnb_timetable_day_type on "
            +"dBnb_timetable("+DAY_TYPE.getName() + ");");

        db.execSQL("CREATE INDEX dBnb_timetable_time on "
            +"dBnb_timetable("+TIME.getName() + ");");
    }

    /**
     * Below version 1 the table is dropped and recreated empty. From version 1 up, a database
     * older than version 4 is rebuilt to gain trip_type, after which the working version is 4; for
     * example oldVersion 3 to newVersion 6 runs the rebuild, then jumps from 4 to 6.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, final int newVersion) {
        if (oldVersion < 1) {
            Log.i(logTag, "Upgrading from version " + oldVersion + " to " + newVersion +
                ", data will be lost!");
            db.execSQL("DROP TABLE IF EXISTS dBnb_timetable;");
            createTable(db);
        } else {
            int workingVersion = oldVersion;

            if (workingVersion < 4) {
                // Rebuild the table with trip_type, filled with -1 for existing rows
                db.execSQL("CREATE TABLE dBnb_timetable_tmp (" +
                    _ID.getName() + " " + _ID.getColumnType() + " PRIMARY KEY AUTOINCREMENT, " +
                    STOP_ID.getName() + " " + STOP_ID.getColumnType() + ", " +
                    NAME.getName() + " " + NAME.getColumnType() + ", " +
                    DIRECTION.getName() + " " + DIRECTION.getColumnType() + " DEFAULT 1, " +
                    DAY_TYPE.getName() + " " + DAY_TYPE.getColumnType() + ", " +
                    TIME.getName() + " " + TIME.getColumnType() + ", " +
                    TRIP_TYPE.getName() + " " + TRIP_TYPE.getColumnType() + ");");
                // The copy is positional: the six existing columns in the new order plus a literal
                // -1 for trip_type, keeping each row's _id.
                db.execSQL("INSERT INTO  dBnb_timetable_tmp SELECT " +
                    _ID.getName() + " " + _ID.getColumnType() + ", " +
                    STOP_ID.getName() + " " + STOP_ID.getColumnType() + ", " +
                    NAME.getName() + " " + NAME.getColumnType() + ", " +
                    DIRECTION.getName() + " " + DIRECTION.getColumnType() + ", " +
                    DAY_TYPE.getName() + " " + DAY_TYPE.getColumnType() + ", " +
                    TIME.getName() + " " + TIME.getColumnType() + ", " +
                    "-1 " +
                    "FROM dBnb_timetable;");
                // The old table is dropped only after its rows are copied, and then the temporary
                // table takes over the original name.
                db.execSQL("DROP TABLE dBnb_timetable;");
                db.execSQL("ALTER TABLE dBnb_timetable_tmp RENAME TO dBnb_timetable;");
                workingVersion = 4;
            }

            if (workingVersion < newVersion) {
                workingVersion = newVersion;
            }

            // Throws when the working version ends above newVersion, as with a downgrade or a
            // target below 4 for a database that went through the rebuild.
            if (workingVersion != newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " +
                    newVersion);
            }
        }
    }

    static String getInsertSql() {
        return "INSERT INTO dBnb_timetable ( " +
                STOP_ID.getName() + ", " +
                NAME.getName() + ", " +
                DIRECTION.getName() + ", " +
                DAY_TYPE.getName() + ", " +
                TIME.getName() + ", " +
                TRIP_TYPE.getName() +
            " ) VALUES (?, ?, ?, ?, ?, ?)";
    }

    /**
     * Binds the six placeholders in getInsertSql order, starting at index 1. stop_id and day_type
     * are bound as strings and replaced by an empty string when missing; direction, time and
     * trip_type are bound as longs, so those keys must be present for unboxing to succeed.
     */
    static void bindValues(final SQLiteStatement insert, final ContentValues values) {
        int bindId = 0;
        String value = values.getAsString(STOP_ID.getName());
        insert.bindString(++bindId, value != null ? value : "");
        value = values.getAsString(NAME.getName());
        insert.bindString(++bindId, value != null ? value : "");
        insert.bindLong(++bindId, values.getAsLong(DIRECTION.getName()));
        value = values.getAsString(DAY_TYPE.getName());
        insert.bindString(++bindId, value != null ? value : "");
        insert.bindLong(++bindId, values.getAsLong(TIME.getName()));
        insert.bindLong(++bindId, values.getAsLong(TRIP_TYPE.getName()));
    }
}
