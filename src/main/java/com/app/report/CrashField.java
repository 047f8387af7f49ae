package com.app.report;

/**
 * The fields of a crash report.
 */
public enum CrashField {
    STACK_TRACE, THREAD_DETAILS
}
