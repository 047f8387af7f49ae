/*
 * A "crash" session event built from a caller-given time in milliseconds, a stack trace and a
 * thread name. toMap nests the tab-stripped trace lines under a "stacktrace" map and reports the
 * first line as the "exception".
 */
package com.app.core.events;

import java.util.HashMap;
import java.util.Map;

public class CrashEvent extends SessionEvent {
    private String stackTrace;
    private final String primaryThread;

    public CrashEvent(long timestamp, String stackTrace, String threadName) {
        super(timestamp, "crash");
        this.stackTrace = stackTrace;
        primaryThread = threadName;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();

        Map stacktraceMap = new HashMap();
        stacktraceMap.put("primary_thread", primaryThread);

        // The trimmed text is written back to the field, so later calls find no tabs left and give
        // the same result; a null trace throws NullPointerException here.
        stackTrace = stackTrace.replaceAll("\t", "");

        String[] lines = stackTrace.split("\n");
        // The lines are keyed by the thread name itself, so thread "main" gives {"primary_thread":
        // "main", "main": [...]}.
        stacktraceMap.put(primaryThread, lines);

        map.put("stacktrace", stacktraceMap);
        map.put("crashtype", "exception");
        // Splitting an empty trace still yields one element, the empty string, so lines[0] is
        // present.
        map.put("exception", lines[0]);

        return map;
    }
}
