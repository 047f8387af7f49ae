package com.app.report.sender;

import com.app.report.data.CrashData;

/**
 * Hands a crash report on.
 */
public interface CrashSender {
    void send(CrashData crashReport);
}
