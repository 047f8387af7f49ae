/*
 * Static logging front end. Each log method either uses the shared default tag or takes a tag,
 * checks the static level threshold and hands off to a print hook on the single shared instance.
 * Filtered calls return -1 instead of the printer's result. LogcatLogger.init supplies the
 * instance and tag.
 */
package com.app.core.logging;

import android.util.Log;

public abstract class Logger {
    protected static String tag;
    protected static Logger instance;
    /**
     * A message prints when level is at most its priority. VERBOSE is the lowest Android priority,
     * so everything passes by default. For example, with level WARN, warn and error print while
     * debug and info return -1.
     */
    protected static int level = Log.VERBOSE;

    public static int logError(String message, Throwable e) {
        return logErrorTagged(tag, message, e);
    }

    public static int logDebug(String message) {
        return logDebugTagged(tag, message);
    }

    public static int logWtf(String message, Throwable e) {
        return logWtfTagged(tag, message, e);
    }

    public static int logInfo(String message) {
        return logInfoTagged(tag, message);
    }

    public static int logErrorTagged(String logTag, String message, Throwable e) {
        return level <= Log.ERROR ? instance.printError(logTag, message, e) : -1;
    }

    public static int logWarn(String message) {
        return logWarnTagged(tag, message);
    }

    /**
     * No level check here or in logWtfMessageTagged, so wtf messages print at any threshold.
     */
    public static int logWtfTagged(String logTag, String message, Throwable e) {
        return instance.printWtf(logTag, message, e);
    }

    public static int logErrorMessage(String message) {
        return logErrorMessageTagged(tag, message);
    }

    public static int logDebugTagged(String logTag, String message) {
        return level <= Log.DEBUG ? instance.printDebug(logTag, message) : -1;
    }

    public static int logInfoTagged(String logTag, String message) {
        return level <= Log.INFO ? instance.printInfo(logTag, message) : -1;
    }

    public static int logWarnTagged(String logTag, String message) {
        return level <= Log.WARN ? instance.printWarn(logTag, message) : -1;
    }

    public static int logErrorMessageTagged(String logTag, String message) {
        return level <= Log.ERROR ? instance.printErrorMessage(logTag, message) : -1;
    }

    public static int logWtfMessageTagged(String logTag, String message) {
        return instance.printWtfMessage(logTag, message);
    }

    /**
     * Subclass hooks; each returns the printer's own result, which the static callers pass back
     * unchanged.
     */
    protected abstract int printDebug(String tag, String message);

    protected abstract int printError(String tag, String message, Throwable e);

    protected abstract int printInfo(String tag, String message);

    protected abstract int printWtf(String tag, String message, Throwable e);

    protected abstract int printWarn(String tag, String message);

    protected abstract int printErrorMessage(String tag, String message);

    protected abstract int printWtfMessage(String tag, String message);
}
