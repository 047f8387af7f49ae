/*
 * Serves app data through Android's ContentProvider API, backed by one SQLite database that is
 * opened lazily and shared by every call. Each request URI resolves to a UriType constant, which
 * supplies the table name and MIME type. Collection types act on the whole table with the caller's
 * selection, while ID types take the row id from the second path segment and add it as an extra
 * "_id = ?" condition ahead of that selection. Writes notify observers of the URI afterwards, and
 * query registers that URI on returned cursors so they hear those notifications.
 */
package no.dalletro.mobileticket.data.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import java.util.ArrayList;

public final class MobileTicketProvider
        extends ContentProvider {

    static final String TAG = MobileTicketProvider.class.getSimpleName();

    /**
     * Match codes from this matcher are used as indexes into the UriType constants, so each
     * registered code must equal its constant's position in the enum.
     */
    static final UriMatcher URI_MATCHER;
    /**
     * Shared handle, created and reopened only inside the synchronized getDatabase.
     */
    private SQLiteDatabase database;

    static {
        Uri.parse("content://no.dalletro.mobileticket.konkurrenten.provider.MobileTicketProvider/integrityCheck");
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // Calling a static method of UriType forces that enum to be initialized here, while the
        // static block runs.
        UriType.values();
    }

    /**
     * Turns a URI into its UriType via the matcher code; NO_MATCH (-1) or any other negative code
     * raises IllegalArgumentException, so every public entry point fails fast on an unknown URI.
     */
    private static UriType resolveUriType(Uri uri) {
        int match = URI_MATCHER.match(uri);
        if (match >= 0) {
            return UriType.class.getEnumConstants()[match];
        }
        else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Opens the database on first use and again if it was closed; synchronized so concurrent
     * callers never build two helpers at once and all share one handle.
     */
    public synchronized SQLiteDatabase getDatabase(Context context) {
        if (this.database == null || !this.database.isOpen()) {
            DatabaseHelper helper = new DatabaseHelper(this, context, "MobileTicketProvider.db");
            this.database = helper.getWritableDatabase();
            if (this.database != null) {
                this.database.setLockingEnabled(true);
            }
        }
        return this.database;
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database is created on the first request through
        // getDatabase.
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        UriType type = resolveUriType(uri);
        SQLiteDatabase database = getDatabase(getContext());
        // Stays -1 for a resolved type that neither case group lists, and that value is returned
        // as is.
        int affectedRows = -1;
        switch (type) {
        case D_BUSER:
        case D_BTICKET:
        case D_BFEE_TYPE:
        case D_BPRODUCT:
        case D_BBUS_STOP:
        case D_BLINE:
        case D_BZONE:
        case D_BCOUNTY:
        case D_BNB_TIMETABLE:
            affectedRows = database.delete(
                    type.getTableName(),
                    selection,
                    selectionArgs);
            break;
        case D_BUSER_ID:
        case D_BTICKET_ID:
        case D_BFEE_TYPE_ID:
        case D_BPRODUCT_ID:
        case D_BBUS_STOP_ID:
        case D_BLINE_ID:
        case D_BZONE_ID:
        case D_BCOUNTY_ID:
        case D_BNB_TIMETABLE_ID:
            // Path segment 1 is the row id, so for a path of the form "table/42" the id is "42".
            String segment = uri.getPathSegments().get(1);
            affectedRows = database.delete(type.getTableName(), buildIdSelection(selection), prependArg(segment, selectionArgs));
            break;
        }
        // Observers are notified even when no rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }

    @Override
    public String getType(Uri uri) {
        // Unknown URIs throw here too, through resolveUriType.
        return resolveUriType(uri).getMimeType();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result;
        UriType type = resolveUriType(uri);
        SQLiteDatabase database = getDatabase(getContext());
        switch (type) {
        case D_BUSER:
        case D_BTICKET:
        case D_BFEE_TYPE:
        case D_BPRODUCT:
        case D_BBUS_STOP:
        case D_BLINE:
        case D_BZONE:
        case D_BCOUNTY:
        case D_BNB_TIMETABLE:
            long id = database.insert(
                    type.getTableName(),
                    "foo",
                    values);
            // SQLiteDatabase.insert returns -1 on failure, which becomes a null result; otherwise
            // the new row id is appended, so "table" with id 7 gives "table/7".
            result = id == -1 ? null : ContentUris.withAppendedId(uri, id);
            break;
        // ID URIs cannot be inserted into and are rejected here.
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    /**
     * Runs every operation inside one transaction and passes the growing results array to each, so
     * later operations can refer back to earlier results. If an operation throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back the open transaction.
     */
    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase database = this.getDatabase(getContext());
        database.beginTransaction();
        try {
            final int size = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[size];
            for (int i = 0; i < size; i++) {
                results[i] = operations.get(i).apply(this, results, i);
                // If another thread is waiting, this may commit the work so far and start a new
                // transaction, so operations before that point can stay committed even if a later
                // one fails.
                database.yieldIfContendedSafely();
            }
            database.setTransactionSuccessful();
            return results;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Each table case compiles one insert statement and reuses it for every row inside a single
     * transaction. An unknown type throws before success is marked, so the finally block rolls
     * back. An empty array inserts nothing, still notifies, and returns 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        UriType type = resolveUriType(uri);
        Context context = getContext();
        SQLiteDatabase database = this.getDatabase(context);
        database.beginTransaction();
        try {
            switch (type) {
            case D_BUSER:
                SQLiteStatement userStatement = database.compileStatement(UserTable.getInsertSql());
                for (ContentValues value : values) {
                    UserTable.bindValues(userStatement, value);
                    userStatement.execute();
                    // Clearing after each row keeps a value bound for one row from carrying into
                    // the next row's unbound columns.
                    userStatement.clearBindings();
                }
                userStatement.close();
                // Marked successful only after every row executed; an exception from any execute
                // skips this and the whole batch is rolled back.
                database.setTransactionSuccessful();
                break;
            case D_BTICKET:
                SQLiteStatement ticketStatement = database.compileStatement(TicketTable.getInsertSql());
                for (ContentValues value : values) {
                    TicketTable.bindValues(ticketStatement, value);
                    ticketStatement.execute();
                    ticketStatement.clearBindings();
                }
                ticketStatement.close();
                database.setTransactionSuccessful();
                break;
            case D_BFEE_TYPE:
                SQLiteStatement feeTypeStatement = database.compileStatement(FeeTypeTable.getInsertSql());
                for (ContentValues value : values) {
                    FeeTypeTable.bindValues(feeTypeStatement, value);
                    feeTypeStatement.execute();
                    feeTypeStatement.clearBindings();
                }
                feeTypeStatement.close();
                database.setTransactionSuccessful();
                break;
            case D_BPRODUCT:
                SQLiteStatement productStatement = database.compileStatement(ProductTable.getInsertSql());
                for (ContentValues value : values) {
                    ProductTable.bindValues(productStatement, value);
                    productStatement.execute();
                    productStatement.clearBindings();
                }
                productStatement.close();
                database.setTransactionSuccessful();
                break;
            case D_BBUS_STOP:
                SQLiteStatement busStopStatement = database.compileStatement(BusStopTable.getInsertSql());
                for (ContentValues value : values) {
                    BusStopTable.bindValues(busStopStatement, value);
                    busStopStatement.execute();
                    busStopStatement.clearBindings();
                }
                busStopStatement.close();
                database.setTransactionSuccessful();
                break;
            case D_BLINE:
                SQLiteStatement lineStatement = database.compileStatement(LineTable.getInsertSql());
                for (ContentValues value : values) {
                    LineTable.bindValues(lineStatement, value);
                    lineStatement.execute();
                    lineStatement.clearBindings();
                }
                lineStatement.close();
                database.setTransactionSuccessful();
                break;
            case D_BZONE:
                SQLiteStatement zoneStatement = database.compileStatement(ZoneTable.getInsertSql());
                for (ContentValues value : values) {
                    ZoneTable.bindValues(zoneStatement, value);
                    zoneStatement.execute();
                    zoneStatement.clearBindings();
                }
                zoneStatement.close();
                database.setTransactionSuccessful();
                break;
            case D_BCOUNTY:
                SQLiteStatement countyStatement = database.compileStatement(CountyTable.getInsertSql());
                for (ContentValues value : values) {
                    CountyTable.bindValues(countyStatement, value);
                    countyStatement.execute();
                    countyStatement.clearBindings();
                }
                countyStatement.close();
                database.setTransactionSuccessful();
                break;
            case D_BNB_TIMETABLE:
                SQLiteStatement nbTimetableStatement = database.compileStatement(NbTimetableTable.getInsertSql());
                for (ContentValues value : values) {
                    NbTimetableTable.bindValues(nbTimetableStatement, value);
                    nbTimetableStatement.execute();
                    nbTimetableStatement.clearBindings();
                }
                nbTimetableStatement.close();
                database.setTransactionSuccessful();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } finally {
            database.endTransaction();
        }
        // Notification and the returned count happen only after the transaction has ended; the
        // count is the number of rows supplied, not a count from the database.
        context.getContentResolver().notifyChange(uri, null);
        return values.length;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        UriType type = resolveUriType(uri);
        SQLiteDatabase database = this.getDatabase(getContext());
        switch (type) {
        case D_BUSER:
        case D_BTICKET:
        case D_BFEE_TYPE:
        case D_BPRODUCT:
        case D_BBUS_STOP:
        case D_BLINE:
        case D_BZONE:
        case D_BCOUNTY:
        case D_BNB_TIMETABLE:
            // The grouping and having arguments are null, so only selection, arguments and sort
            // order shape the result.
            cursor = database.query(
                    type.getTableName(),
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder);
            break;
        case D_BUSER_ID:
        case D_BTICKET_ID:
        case D_BFEE_TYPE_ID:
        case D_BPRODUCT_ID:
        case D_BBUS_STOP_ID:
        case D_BLINE_ID:
        case D_BZONE_ID:
        case D_BCOUNTY_ID:
        case D_BNB_TIMETABLE_ID:
            // The id comes first in the argument array because its placeholder comes first in the
            // built selection.
            String id = uri.getPathSegments().get(1);
            cursor = database.query(
                    type.getTableName(),
                    projection,
                    buildIdSelection(selection),
                    prependArg(id, selectionArgs),
                    null,
                    null,
                    sortOrder);
            break;
        }

        // Registering the URI lets the cursor's observers hear the notifyChange calls made by
        // insert, update, delete and bulkInsert on that URI.
        if (cursor != null && !isTemporary()) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * Prepends the id condition and wraps any caller selection in parentheses so an OR inside it
     * cannot escape the id filter. Example: "status = ?" becomes "_id = ? AND (status = ?)"; a
     * null selection gives just "_id = ?".
     */
    private String buildIdSelection(String selection) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("_id");
        sb.append(" = ?");
        if (selection != null) {
            sb.append(" AND (");
            sb.append(selection);
            sb.append(')');
        }
        return sb.toString();
    }

    /**
     * Returns a new array with arg at index 0 followed by the caller's arguments, so it lines up
     * with buildIdSelection's placeholders; example: "42" with ["x"] gives ["42", "x"], and a null
     * array gives ["42"].
     */
    private String[] prependArg(String arg, String[] args) {
        String[] newArgs;
        if (args == null) {
            newArgs = new String[] {
                    arg
            };
        } else {
            newArgs = new String[args.length + 1];
            newArgs[0] = arg;
            System.arraycopy(args, 0, newArgs, 1, args.length);
        }
        return newArgs;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UriType type = resolveUriType(uri);
        SQLiteDatabase database = getDatabase(getContext());
        // Stays -1 when a resolved type is in neither case group.
        int affectedRows = -1;
        switch (type) {
        case D_BUSER:
        case D_BTICKET:
        case D_BFEE_TYPE:
        case D_BPRODUCT:
        case D_BBUS_STOP:
        case D_BLINE:
        case D_BZONE:
        case D_BCOUNTY:
        case D_BNB_TIMETABLE:
            affectedRows = database.update(type.getTableName(), values, selection, selectionArgs);
            break;
        case D_BUSER_ID:
        case D_BTICKET_ID:
        case D_BFEE_TYPE_ID:
        case D_BPRODUCT_ID:
        case D_BBUS_STOP_ID:
        case D_BLINE_ID:
        case D_BZONE_ID:
        case D_BCOUNTY_ID:
        case D_BNB_TIMETABLE_ID:
            // Same id handling as delete and query: segment 1 becomes the first bound argument.
            String id = uri.getPathSegments().get(1);
            affectedRows = database.update(type.getTableName(), values, buildIdSelection(selection), prependArg(id, selectionArgs));
            break;
        }
        // Observers are notified whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }

}
