/*
 * Persists session events in SQLite alongside the bundle-info map they were recorded under, and
 * keeps an in-memory list of at most 50 loaded events. The constructor finds or inserts the
 * bundle_info row whose MD5 matches the current map, deletes other bundle_info rows no event
 * references, then loads events. addEvent writes rows stamped with the current bundle id.
 * removeEvents deletes by persistent id and reloads the list, and getBundleInfo maps an event back
 * to its stored map. Public methods synchronize on the instance.
 */
package com.app.core.logging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.core.events.SessionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SqliteEventCache extends SQLiteOpenHelper {
    private static final String tag;
    /**
     * Row id of the bundle_info row for this instance's map, stamped on every event it inserts; -1
     * if the constructor's insert failed.
     */
    private long bundleInfoId;
    /**
     * Field initializers run after the super constructor call, so opening here triggers onCreate
     * or onUpgrade before the constructor body queries.
     */
    private SQLiteDatabase database = getWritableDatabase();
    /**
     * In-memory window of loaded events; size and getEvent read only this list, not the table.
     */
    private List events;

    static {
        tag = SqliteEventCache.class.getSimpleName();
    }

    public SqliteEventCache(Context context, String databaseName, Map bundleInfo) {
        // Schema version 2; an older database goes through onUpgrade, which drops both tables.
        super(context, databaseName, null, 2);
        String hash = hashOf(bundleInfo);
        // Reusing an existing row keeps events from earlier runs with an identical map under one
        // bundle id.
        Cursor cursor = this.database.query("bundle_info", null, "hash = '" + hash + "'", null, null, null, null, "1");
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            this.bundleInfoId = cursor.getInt(cursor.getColumnIndex("id"));
        } else {
            ContentValues vals = new ContentValues(2);
            vals.put("hash", hash);
            vals.put("data", serialize(bundleInfo));
            this.bundleInfoId = this.database.insert("bundle_info", null, vals);
            if (this.bundleInfoId != -1) {
                Logger.logDebugTagged(tag, "Bundle info with id " + this.bundleInfoId + " written");
            } else {
                Logger.logErrorMessageTagged(tag, "Bundle info " + bundleInfo.toString() + " has NOT been written to DB");
            }
        }
        cursor.close();
        // Collects every other bundle_info row with no events into a list such as "3, 7" for a
        // single IN delete.
        cursor = this.database.query("bundle_info", null, "hash != '" + hash + "'", null, null, null, null, null);
        StringBuilder ids = new StringBuilder();
        if (cursor.getCount() > 0) {
            Cursor eventsCount;
            int columnIndex = cursor.getColumnIndex("id");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long bundleInfoId = cursor.getLong(columnIndex);
                eventsCount = this.database.query("event", null, "bundle_info_id = " + bundleInfoId, null, null, null, null);
                if (eventsCount.getCount() == 0) {
                    if (ids.length() != 0) {
                        ids.append(", ");
                    }
                    ids.append(bundleInfoId);
                }
                eventsCount.close();
                cursor.moveToNext();
            }
        }
        cursor.close();
        if (ids.length() > 0) {
            this.database.delete("bundle_info", "id IN (" + ids.toString() + ")", null);
        }
        // Loads at most 50 rows, so the list can hold fewer events than the table.
        this.events = loadEvents(this.database, "event");
    }

    /**
     * Builds the IN list for deletion, skipping events whose persistent id is -1. For example, ids
     * 4, -1, 9 give "4,9", and if every id is -1 the result is empty.
     */
    private static String joinEventIds(SessionEvent[] savedEvents) {
        StringBuilder ids = new StringBuilder();
        for (SessionEvent e : savedEvents) {
            long id = e.getPersistentId();
            if (id != -1) {
                if (ids.length() != 0) {
                    ids.append(',');
                }
                ids.append(id);
            }
        }
        return ids.toString();
    }

    /**
     * Returns null on IOException, which addEvent treats as nothing to insert.
     */
    private static byte[] serialize(Object o) {
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bs);
            os.writeObject(o);
            os.close();
            return bs.toByteArray();
        } catch (IOException e) {
            Logger.logWtf("Did fail to serialize object", e);
            return null;
        }
    }

    /**
     * Any failure yields null, which getBundleInfo returns as is.
     */
    private Map deserializeMap(byte[] data) {
        try {
            ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(data));
            Map ret = (Map) is.readObject();
            is.close();
            return ret;
        } catch (ClassNotFoundException e) {
            Logger.logWtf("Unknown class de-serializing object", e);
            return null;
        } catch (Throwable t) {
            Logger.logError("Error adding item from SQLite cache.", t);
            return null;
        }
    }

    /**
     * Null on failure lets loadEvents skip an unreadable row instead of aborting the load.
     */
    private SessionEvent deserializeEvent(byte[] data) {
        try {
            ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(data));
            SessionEvent ret = (SessionEvent) is.readObject();
            is.close();
            return ret;
        } catch (ClassNotFoundException e) {
            Logger.logWtf("Unknown class de-serializing object", e);
            return null;
        } catch (Throwable t) {
            Logger.logError("Error adding item from SQLite cache.", t);
            return null;
        }
    }

    /**
     * Reads up to 50 rows. Each decoded event gets its row id as persistent id and its
     * bundle_info_id as remote id, which removeEvents and getBundleInfo rely on. A failed query or
     * empty table gives an empty list.
     */
    private synchronized List loadEvents(SQLiteDatabase db, String tableName) {
        Cursor result = null;
        try {
            result = db.query(tableName, null, null, null, null, null, null, String.valueOf(50));
        } catch (SQLException e) {
            Logger.logWtf("Database can not be opened", e);
        }
        List ret = new ArrayList(50);
        if (!(result == null || result.getCount() == 0)) {
            int idIndex = result.getColumnIndex("id");
            int bundleIndex = result.getColumnIndex("bundle_info_id");
            int dataIndex = result.getColumnIndex("data");
            result.moveToFirst();
            while (!result.isAfterLast()) {
                int id = result.getInt(idIndex);
                long bundle = result.getLong(bundleIndex);
                SessionEvent event = deserializeEvent(result.getBlob(dataIndex));
                if (event != null) {
                    event.setPersistentId(id);
                    event.setRemoteId(bundle);
                    ret.add(event);
                }
                result.moveToNext();
            }
        }
        if (result != null) {
            result.close();
        }
        return ret;
    }

    /**
     * Wraps loading for the shared database, logging SQLException instead of passing it up.
     */
    private synchronized List loadEventsFromDb(String tableName) {
        List ret = null;
        try {
            ret = loadEventsSafe(this.database, tableName);
        } catch (SQLException e) {
            Logger.logWtf("Database can not be opened", e);
        }
        return ret;
    }

    private synchronized List loadEventsSafe(SQLiteDatabase db, String tableName) {
        List ret = null;
        try {
            // never taken; keeps the IOException handler legal for the compiler
            if (false) {
                throw (IOException) null;
            }
            ret = loadEvents(db, tableName);
        } catch (IOException e) {
            Logger.logWtf("Did fail to load events from database", e);
        }
        return ret;
    }

    public synchronized int size() {
        return this.events.size();
    }

    /**
     * Returns 1 when a row is inserted. It returns 0 when serialization fails or the insert
     * reports -1 or throws. The event is stamped with its new row id and the current bundle id so
     * it can later be removed or mapped back. The row is always written on success, but the event
     * joins the list only while it has fewer than 50 entries.
     */
    public synchronized int addEvent(SessionEvent event) {
        int inserted = 0;
        synchronized (this) {
            byte[] serialized = serialize(event);
            if (serialized != null) {
                try {
                    ContentValues vals = new ContentValues(1);
                    vals.put("data", serialized);
                    vals.put("bundle_info_id", this.bundleInfoId);
                    long id = this.database.insert("event", null, vals);
                    if (id != -1) {
                        Logger.logDebugTagged(tag, "Event with id " + id + " written");
                        event.setPersistentId(id);
                        event.setRemoteId(this.bundleInfoId);
                        if (this.events.size() < 50) {
                            this.events.add(event);
                        }
                        inserted = 1;
                    } else {
                        Logger.logErrorMessageTagged(tag, "Event " + event + " has NOT been written to DB");
                    }
                } catch (Exception e) {
                    Logger.logWtf("Database can not be opened", e);
                }
            }
        }
        return inserted;
    }

    /**
     * Returns -1 without touching the database when no event has a persistent id. Otherwise it
     * returns the rows deleted and logs when that differs from the array length; for example,
     * three events with one unsaved delete 2. The reload then pulls stored events beyond the old
     * window into memory.
     */
    public synchronized int removeEvents(SessionEvent[] eventsSet) {
        int ret;
        String eventIds = joinEventIds(eventsSet);
        if (eventIds.length() == 0) {
            ret = -1;
        } else {
            Logger.logDebugTagged(tag, "Deleting events " + eventIds + " from the db.");
            ret = deleteEventsByIds(eventIds);
            this.events.removeAll(Arrays.asList(eventsSet));
            if (ret != eventsSet.length) {
                Logger.logWtfMessageTagged(tag, "Error keeping data in sync with db");
            }
            this.events = loadEventsFromDb("event");
        }
        return ret;
    }

    /**
     * A thrown delete yields 0, which removeEvents then reports as out of sync.
     */
    private int deleteEventsByIds(String ids) {
        int ret = 0;
        try {
            ret = this.database.delete("event", "id IN (" + ids + ")", null);
        } catch (Exception e) {
            Logger.logWtf("Database can not be opened", e);
        }
        return ret;
    }

    /**
     * Indexes the in-memory list only; an index outside it throws from the list.
     */
    public synchronized SessionEvent getEvent(int index) {
        return (SessionEvent) this.events.get(index);
    }

    /**
     * Maps with equal toString output hash alike and so share one bundle_info row.
     */
    protected String hashOf(Map bundle) {
        return md5(bundle.toString());
    }

    /**
     * Lower-case hex, two characters per byte: byte 0x0A masks to 10, becomes "a" and is padded to
     * "0a". Returns an empty string if MD5 is unavailable.
     */
    private static final String md5(String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(input.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuffer hexString = new StringBuffer();
            for (byte b : digest) {
                String byteHex = Integer.toHexString(b & 255);
                while (byteHex.length() < 2) {
                    byteHex = "0" + byteHex;
                }
                hexString.append(byteHex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Looks up by remote id, which addEvent and loadEvents set to the bundle_info row id. Returns
     * null if the query throws SQLException, no row matches or the blob fails to deserialize.
     */
    public synchronized Map getBundleInfo(SessionEvent event) {
        Map bundleInfo;
        Cursor result;
        try {
            result = this.database.query("bundle_info", null, "id = " + event.getRemoteId(), null, null, null, null, "1");
        } catch (SQLException e) {
            Logger.logWtf("Database can not be opened", e);
            return null;
        }
        if (result.getCount() == 0) {
            bundleInfo = null;
        } else {
            int dataIndex = result.getColumnIndex("data");
            result.moveToFirst();
            bundleInfo = deserializeMap(result.getBlob(dataIndex));
        }
        result.close();
        return bundleInfo;
    }

    /**
     * Empties the list and the whole event table; bundle_info rows stay until a later constructor
     * prunes the ones without events.
     */
    public synchronized void clear() {
        Logger.logDebugTagged(tag, "Will delete " + this.events.size() + " events from memory cache.");
        this.events.clear();
        Logger.logDebugTagged(tag, "Did delete events from memory cache.");
        try {
            Logger.logDebugTagged(tag, "Will delete events from db.");
            Logger.logDebugTagged(tag, "Did delete " + this.database.delete("event", null, null) + " events from db.");
        } catch (Exception e) {
            Logger.logWtf("Database can not be opened", e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // event.bundle_info_id refers to bundle_info.id only by convention; no foreign key is
            // declared.
            db.execSQL("CREATE TABLE IF NOT EXISTS event (id INTEGER PRIMARY KEY AUTOINCREMENT, bundle_info_id INTEGER NOT NULL, data BLOB NOT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS bundle_info (id INTEGER PRIMARY KEY AUTOINCREMENT, hash VARCHAR NOT NULL, data BLOB NOT NULL);");
        } catch (SQLiteException ex) {
            Logger.logError("Error creating database", ex);
            throw ex;
        }
    }

    /**
     * Drops instead of migrating, so every cached event and bundle map is lost on a version
     * change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS event");
            db.execSQL("DROP TABLE IF EXISTS bundle_info");
            db.execSQL("CREATE TABLE IF NOT EXISTS event (id INTEGER PRIMARY KEY AUTOINCREMENT, bundle_info_id INTEGER NOT NULL, data BLOB NOT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS bundle_info (id INTEGER PRIMARY KEY AUTOINCREMENT, hash VARCHAR NOT NULL, data BLOB NOT NULL);");
        } catch (SQLiteException ex) {
            Logger.logError("Error upgrading database", ex);
            throw ex;
        }
    }
}
