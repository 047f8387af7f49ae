/*
 * Backs the abstract Logger with android.util.Log. init installs a LogcatLogger as the shared
 * static printer and sets the default tag. Each print method forwards to the matching Log call and
 * returns that call's result.
 */
package com.app.core.logging;

import android.util.Log;

public class LogcatLogger extends Logger {
    /**
     * Logger's static log methods call through instance, so this must run before any of them.
     */
    public static void init(String logTag) {
        instance = new LogcatLogger();
        tag = logTag;
    }

    @Override
    protected int printDebug(String tag, String message) {
        return Log.d(tag, message);
    }

    @Override
    protected int printError(String tag, String message, Throwable e) {
        return Log.e(tag, message, e);
    }

    @Override
    protected int printInfo(String tag, String message) {
        return Log.i(tag, message);
    }

    @Override
    protected int printWtf(String tag, String message, Throwable e) {
        return Log.wtf(tag, message, e);
    }

    @Override
    protected int printWarn(String tag, String message) {
        return Log.w(tag, message);
    }

    @Override
    protected int printErrorMessage(String tag, String message) {
        return Log.e(tag, message);
    }

    @Override
    protected int printWtfMessage(String tag, String message) {
        return Log.wtf(tag, message);
    }
}
