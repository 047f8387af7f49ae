/*
 * Keeps the dBcounty table: creation, version migration, and a reusable insert whose column list
 * and bind order must match. Callers compile getInsertSql once and call bindValues for each row
 * before executing.
 */
package no.dalletro.mobileticket.data.provider;

import static no.dalletro.mobileticket.data.provider.CountyColumn.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

public final class CountyTable extends ProviderContract {
    public static final Uri contentUri = Uri.parse(CONTENT_URI + "/dBcounty");

    public static final String[] allColumns = new String[] {
        _ID.getName(),
        FEE_ID.getName(),
        NAME.getName()
    };

    private final static String logTag = CountyTable.class.getSimpleName();

    private CountyTable() {}

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dBcounty (" +
                _ID.getName()    + " " + _ID.getSqlType() + " PRIMARY KEY AUTOINCREMENT, " +
                FEE_ID.getName() + " " + FEE_ID.getSqlType() + ", " +
                NAME.getName()   + " " + NAME.getSqlType() + ");");
    }

    /**
     * Below version 1 the table is dropped and rebuilt and its data is lost. From version 1 on
     * there are no structural steps, so any older version simply counts as newVersion, and only a
     * downgrade, such as 3 to 2, reaches the exception.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, final int newVersion) {
        if (oldVersion < 1) {
            Log.i(logTag, "Upgrading from version " + oldVersion + " to " + newVersion +
                ", data will be lost!");
            db.execSQL("DROP TABLE IF EXISTS dBcounty;");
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

    static String getInsertSql() {
        return "INSERT INTO dBcounty ( " +
            FEE_ID.getName() + ", " +
            NAME.getName() +
            " ) VALUES (?, ?)";
    }

    /**
     * Both columns are text; a missing fee_id or name is bound as an empty string, so the row
     * never holds NULL there. Placeholder 1 is fee_id and 2 is name, matching getInsertSql.
     */
    static void bindValues(final SQLiteStatement insert, final ContentValues values) {
        int bindId = 0;

        String value = values.getAsString(FEE_ID.getName());
        insert.bindString(++bindId, value != null ? value : "");
        value = values.getAsString(NAME.getName());
        insert.bindString(++bindId, value != null ? value : "");
    }
}
