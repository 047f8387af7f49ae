/*
 * Defines the dBproduct table and its helpers: a content URI and a projection for reading, DDL for
 * creating and upgrading it, and a positional INSERT statement with its binder. The column names
 * come from ProductColumn, so createTable, getInsertSql and bindValues all rely on the same
 * constants. getInsertSql leaves out _id so SQLite assigns it. bindValues must fill the nine
 * placeholders in exactly the order the INSERT names its columns. onUpgrade recreates the table
 * empty when coming from below version 1, and otherwise changes nothing.
 */
package no.dalletro.mobileticket.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

public final class ProductTable extends ProviderContract {
	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private ProductTable() {
	}

	private static final String TAG = ProductTable.class.getSimpleName();

	/**
	 * CONTENT_URI comes from ProviderContract, and /dBproduct is appended to address this table.
	 */
	public static final Uri contentUri = Uri.parse(CONTENT_URI + "/dBproduct");

	/**
	 * Listed in ProductColumn declaration order, so a cursor queried with this projection has _id
	 * at index 0 and return_ticket at index 9, the same as getIndex().
	 */
	public static final String[] PROJECTION = { ProductColumn._ID.getName(), 
		ProductColumn.MODIFIED.getName(), ProductColumn.WS_ID.getName(), 
		ProductColumn.WS_PRODUCT_TYPE_ID.getName(), ProductColumn.TYPE_CODE.getName(), 
		ProductColumn.WS_TOPOLOGY_ID.getName(), ProductColumn.TOPOLOGY_NAME.getName(), 
		ProductColumn.TOPOLOGY_TYPE.getName(), ProductColumn.IMAGE_URL.getName(), 
		ProductColumn.RETURN_TICKET.getName() };

	public static void createTable(final SQLiteDatabase sqLiteDatabase)
	{
		final StringBuilder mBuilder = new StringBuilder("CREATE TABLE dBproduct (");
		// SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY, so this line fails if _ID's
		// type is ever changed from "integer".
		mBuilder.append(ProductColumn._ID.getName()).append(" ").append(ProductColumn._ID.getColumnType()).append(" PRIMARY KEY AUTOINCREMENT, ");
		// Every later column starts with its own ", " separator, so a new column is added as one
		// more line before the closing ");".
		mBuilder.append(ProductColumn.MODIFIED.getName()).append(" ").append(ProductColumn.MODIFIED.getColumnType());
		mBuilder.append(", ").append(ProductColumn.WS_ID.getName()).append(" ").append(ProductColumn.WS_ID.getColumnType());
		mBuilder.append(", ").append(ProductColumn.WS_PRODUCT_TYPE_ID.getName()).append(" ").append(ProductColumn.WS_PRODUCT_TYPE_ID.getColumnType());
		mBuilder.append(", ").append(ProductColumn.TYPE_CODE.getName()).append(" ").append(ProductColumn.TYPE_CODE.getColumnType());
		mBuilder.append(", ").append(ProductColumn.WS_TOPOLOGY_ID.getName()).append(" ").append(ProductColumn.WS_TOPOLOGY_ID.getColumnType());
		mBuilder.append(", ").append(ProductColumn.TOPOLOGY_NAME.getName()).append(" ").append(ProductColumn.TOPOLOGY_NAME.getColumnType());
		mBuilder.append(", ").append(ProductColumn.TOPOLOGY_TYPE.getName()).append(" ").append(ProductColumn.TOPOLOGY_TYPE.getColumnType());
		mBuilder.append(", ").append(ProductColumn.IMAGE_URL.getName()).append(" ").append(ProductColumn.IMAGE_URL.getColumnType());
		mBuilder.append(", ").append(ProductColumn.RETURN_TICKET.getName()).append(" ").append(ProductColumn.RETURN_TICKET.getColumnType());
		mBuilder.append(");");
		sqLiteDatabase.execSQL(mBuilder.toString());
	}

	public static void onUpgrade(
			final SQLiteDatabase sqLiteDatabase,
			int oldVersion,
			final int newVersion)
	{

		// No migration exists for versions below 1: the old table is dropped before createTable
		// runs, so its CREATE TABLE does not clash, and every stored product is lost.
		if (oldVersion < 1) {
			Log.i(TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS dBproduct;");
			createTable(sqLiteDatabase);

		}
		else {
			// Taking the maximum means any oldVersion from 1 up to newVersion passes with the
			// table untouched, and only a higher oldVersion throws. For example, 3 to 5 gives max
			// 5 and passes, while 6 to 5 gives 6 and throws.
			oldVersion = Math.max(oldVersion, newVersion);
			if(oldVersion != newVersion) {
				throw new IllegalStateException("Error upgrading the database to version " + newVersion);
			}
		}
	}

	/**
	 * Names nine columns and nine placeholders, with _id left out so SQLite assigns it. Adding a
	 * column means changing this list, the placeholder count and bindValues together.
	 */
	static String getInsertSql()
	{
		StringBuilder builder = new StringBuilder("INSERT INTO ");
		builder.append("dBproduct").append(" ( ");
		builder.append(ProductColumn.MODIFIED.getName()).append(", ");
		builder.append(ProductColumn.WS_ID.getName()).append(", ");
		builder.append(ProductColumn.WS_PRODUCT_TYPE_ID.getName()).append(", ");
		builder.append(ProductColumn.TYPE_CODE.getName()).append(", ");
		builder.append(ProductColumn.WS_TOPOLOGY_ID.getName()).append(", ");
		builder.append(ProductColumn.TOPOLOGY_NAME.getName()).append(", ");
		builder.append(ProductColumn.TOPOLOGY_TYPE.getName()).append(", ");
		builder.append(ProductColumn.IMAGE_URL.getName()).append(", ");
		builder.append(ProductColumn.RETURN_TICKET.getName());
		builder.append(" ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
		return builder.toString();
	}

	/**
	 * Binds positions 1 to 9 in the order getInsertSql lists the columns. Text fields that are
	 * absent or null in values are stored as empty strings. WS_ID, WS_PRODUCT_TYPE_ID,
	 * WS_TOPOLOGY_ID and RETURN_TICKET are unboxed straight into bindLong, so each must be present
	 * and convertible. Otherwise getAsLong returns null and unboxing throws NullPointerException.
	 */
	static void bindValues(final SQLiteStatement sqlite_statement, final ContentValues values) 
	{
		final String mModified = values.getAsString(ProductColumn.MODIFIED.getName());
		final String modified = (mModified == null) ? "" : mModified;
		sqlite_statement.bindString(1, modified);
		final Long wsId = values.getAsLong(ProductColumn.WS_ID.getName());
		sqlite_statement.bindLong(2, wsId);
		final Long wsProductTypeId = values.getAsLong(ProductColumn.WS_PRODUCT_TYPE_ID.getName());
		sqlite_statement.bindLong(3, wsProductTypeId);
		final String mTypeCode = values.getAsString(ProductColumn.TYPE_CODE.getName());
		final String typeCode = (mTypeCode == null) ? "" : mTypeCode;
		sqlite_statement.bindString(4, typeCode);
		final Long wsTopologyId = values.getAsLong(ProductColumn.WS_TOPOLOGY_ID.getName());
		sqlite_statement.bindLong(5, wsTopologyId);
		final String mTopologyName = values.getAsString(ProductColumn.TOPOLOGY_NAME.getName());
		final String topologyName = (mTopologyName == null) ? "" : mTopologyName;
		sqlite_statement.bindString(6, topologyName);
		final String mTopologyType = values.getAsString(ProductColumn.TOPOLOGY_TYPE.getName());
		final String topologyType = (mTopologyType == null) ? "" : mTopologyType;
		sqlite_statement.bindString(7, topologyType);
		final String mImageUrl = values.getAsString(ProductColumn.IMAGE_URL.getName());
		final String imageUrl = (mImageUrl == null) ? "" : mImageUrl;
		sqlite_statement.bindString(8, imageUrl);
		final Long returnTicket = values.getAsLong(ProductColumn.RETURN_TICKET.getName());
		sqlite_statement.bindLong(9, returnTicket);
	}
}
