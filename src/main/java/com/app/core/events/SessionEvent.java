/*
 * Base record for session telemetry: each instance fixes its time in seconds, the seconds since
 * the static session-start mark, its type, the SdkConfig session id and a number from a counter
 * shared by all instances. Subclasses call toMap and add their own keys to the fresh map it
 * returns. putEvents packs an array of events into one "events" entry. If markSessionStart has not
 * run, sessionStartSeconds is 0 and duration equals the timestamp itself. Equality and hashing
 * depend only on class and persistentId.
 */
package com.app.core.events;

import com.app.core.SdkConfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionEvent implements Serializable {
    protected final long timestampSeconds;
    protected final long durationSeconds;
    protected final String type;
    protected final String sessionId;
    /**
     * -1 marks an id not yet set through the setters; remoteId behaves the same way.
     */
    protected long persistentId = -1;
    protected long remoteId = -1;
    protected final int sequenceNumber;

    protected static long sessionStartSeconds;
    /**
     * Static, so numbering runs across every event type until the next "session_start" resets it.
     */
    private static AtomicInteger sequenceCounter = new AtomicInteger(0);

    protected SessionEvent(long timestamp, String type) {
        // Input is in milliseconds: 12345678 ms gives 12345 s, and with a session start of 12000 s
        // the duration is 345.
        this.timestampSeconds = timestamp / 1000;
        this.durationSeconds = this.timestampSeconds - sessionStartSeconds;
        this.type = type;
        this.sessionId = SdkConfig.getSessionId();

        if ( this.type.equals("session_start") )
        {
            // The reset comes before getAndIncrement, so the start event gets 0 and the events
            // after it get 1, 2, and so on.
            sequenceCounter.set(0);
        }

        this.sequenceNumber = sequenceCounter.getAndIncrement();
    }

    public SessionEvent(String type) {
        this(System.currentTimeMillis(), type);
    }

    public static void putEvents(SessionEvent[] events, Map map) {
        Object[] eventList = new Object[events.length];

        // Stops at the first null slot: the array keeps the input's length and later slots stay
        // null even if they hold events, so [a, null, b] becomes [map(a), null, null].
        for (int i = 0, eventLength = events.length; i < eventLength; i++) {
            SessionEvent sessionEvent = events[i];
            if (sessionEvent == null) {
                break;
            }
            eventList[i] = sessionEvent.toMap();
        }
        // Replaces any "events" entry the map already holds.
        map.put("events", eventList);
    }

    public static void markSessionStart() {
        sessionStartSeconds = System.currentTimeMillis() / 1000;
    }

    public Map toMap() {
        // A new map is built on each call, so a subclass's additions never leak into another
        // call's result.
        HashMap data = new HashMap();

        data.put("session_id", sessionId);
        data.put("type", type);
        data.put("timestamp", timestampSeconds);
        data.put("duration", durationSeconds);
        data.put("sequence_number", sequenceNumber);

        return data;
    }

    public void setPersistentId(long id) {
        this.persistentId = id;
    }

    public void setRemoteId(long id) {
        this.remoteId = id;
    }

    public long getPersistentId() {
        return this.persistentId;
    }

    public long getRemoteId() {
        return this.remoteId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (this.getClass() != o.getClass()) return false;

        SessionEvent that = (SessionEvent) o;

        // Only persistentId is compared, so two events of the same class that both still hold -1
        // are equal.
        if (persistentId != that.persistentId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of persistentId together and adds 31; for -1 the XOR
        // leaves zero in the low half, so the hash is 31.
        return 31 + ((int) (persistentId ^ (persistentId >>> 32)));
    }

    @Override
    public String toString() {
        return "SessionEvent [mSeqNum = " + sequenceNumber + ",mTimestampSeconds=" + timestampSeconds + ", mDuration=" + durationSeconds + ", mType=" + type + ", mSessionID=" + sessionId + ", mPersistentId=" + persistentId + "]";
    }
}
