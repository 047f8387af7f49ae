/*
 * A "session_end" event that can carry the session's collected log entries. When SdkConfig reports
 * logging enabled, toMap turns each LogEntry into a {"Message", "Time"} map and puts them, in list
 * order, under "log".
 */
package com.app.core.events;

import com.app.core.SdkConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionEndEvent extends SessionEvent {
    /**
     * The list is kept by reference, so entries added before toMap runs are included.
     */
    private final List logEntries;

    public SessionEndEvent(long timestamp, List logs) {
        super(timestamp, "session_end");
        this.logEntries = logs;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        if (SdkConfig.isLoggingEnabled()) {
            // Optionally put the log messages into the map
            if (logEntries != null && logEntries.size() > 0) {
                // A null or empty list adds no "log" key; any element that is not a LogEntry fails
                // the cast with ClassCastException.
                Object[] logMessageList = new Object[logEntries.size()];
                for (int i = 0; i < logEntries.size(); i++) {
                    LogEntry entry = (LogEntry) logEntries.get(i);
                    Map logMessage = new HashMap();
                    logMessage.put("Message", entry.message);
                    logMessage.put("Time", entry.timestamp);

                    logMessageList[i] = logMessage;
                }
                map.put("log", logMessageList);
            }
        }
        return map;
    }
}
