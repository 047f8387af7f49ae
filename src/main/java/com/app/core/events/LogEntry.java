/*
 * An immutable log message paired with its creation time in whole seconds, truncated by integer
 * division of the millisecond clock.
 */
package com.app.core.events;

import java.io.Serializable;

public class LogEntry implements Serializable {
    public final String message;
    public final long timestamp;

    public LogEntry(String message) {
        this.message = message;
        timestamp = System.currentTimeMillis() / 1000;
    }
}
