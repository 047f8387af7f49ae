/*
 * Opens the provider's SQLite database and hands all schema work to the per-table classes. On
 * first creation each table class builds its own table in the listed order. When the stored
 * version is older than the one passed to the superclass, each table class receives both numbers
 * and decides itself what to drop or keep.
 */
package no.dalletro.mobileticket.data.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DatabaseHelper extends SQLiteOpenHelper {

    final MobileTicketProvider provider;

    DatabaseHelper(final MobileTicketProvider provider, final Context context, final String dbName) {
        // SQLiteOpenHelper compares this 5 with the version stored in the file; raising it makes
        // the next open run onUpgrade with the old number, and null selects the default cursor
        // factory.
        super(context, dbName, null, 5);
        this.provider = provider;
    }

    @Override 
    public void onCreate(final SQLiteDatabase db) {
        Log.d(MobileTicketProvider.TAG, "Creating MobileTicketProvider database");
        UserTable.createTable(db);
        TicketTable.createTable(db);
        FeeTypeTable.createTable(db);
        ProductTable.createTable(db);
        BusStopTable.createTable(db);
        LineTable.createTable(db);
        ZoneTable.createTable(db);
        CountyTable.createTable(db);
        NbTimetableTable.createTable(db);
    }

    /**
     * For the user and zone tables a stored version of 1 or more leaves rows untouched, while
     * anything below 1 drops and recreates the table, losing its data.
     */
    @Override
    public void onUpgrade(
            final SQLiteDatabase db,
            final int oldVersion,
            final int newVersion) {
        // Each table's upgrade manages its own version logic.
        UserTable.upgrade(db, oldVersion, newVersion);
        TicketTable.onUpgrade(db, oldVersion, newVersion);
        FeeTypeTable.upgrade(db, oldVersion, newVersion);
        ProductTable.onUpgrade(db, oldVersion, newVersion);
        BusStopTable.upgrade(db, oldVersion, newVersion);
        LineTable.upgrade(db, oldVersion, newVersion);
        ZoneTable.upgrade(db, oldVersion, newVersion);
        CountyTable.upgrade(db, oldVersion, newVersion);
        NbTimetableTable.upgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
    }

}
