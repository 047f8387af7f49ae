package com.app.report.data;

import com.app.report.CrashField;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.EnumMap;
import java.util.Map;

/**
 * A crash report for an uncaught throwable: its full stack trace, and the crashed thread's details
 * one per line ("id=1\nname=main\npriority=5\n").
 */
public class CrashData {
    private final Map<CrashField, String> properties = new EnumMap<CrashField, String>(CrashField.class);

    public CrashData(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        properties.put(CrashField.STACK_TRACE, trace.toString());
        properties.put(CrashField.THREAD_DETAILS,
                "id=" + thread.getId() + "\nname=" + thread.getName() + "\npriority=" + thread.getPriority() + "\n");
    }

    public String getProperty(CrashField field) {
        return properties.get(field);
    }
}
