/*
 * Acts as a crash sender that pulls the stack trace and the crashing thread's name out of a crash
 * report and records both through SdkConfig.recordCrash, stamped with the current time.
 */
package com.app.crash;

import com.app.core.SdkConfig;
import com.app.report.CrashField;
import com.app.report.data.CrashData;
import com.app.report.sender.CrashSender;

public class CrashReporter implements CrashSender {

    @Override
    public void send(CrashData crashReport) {
        String crashTrace = crashReport.getProperty(CrashField.STACK_TRACE);
        String threadName = "";

        String threadDetails = crashReport.getProperty(CrashField.THREAD_DETAILS);
        if (!"".equals(threadDetails) && threadDetails != null) {
            // The name is the text between "\nname=" and the next newline; for details
            // "id=1\nname=main\nstate=RUNNABLE" it is "main", and if no newline follows the name
            // it stays empty.
            String[] splitStrings = threadDetails.split("\nname=");
            if (splitStrings.length > 1) {
                splitStrings = splitStrings[1].split("\n");
                if (splitStrings.length > 1) {
                    threadName = splitStrings[0];
                }
            }
        }

        // The timestamp is taken when send runs, in milliseconds since the epoch.
        long crashTime = System.currentTimeMillis();

        SdkConfig.recordCrash(crashTime, crashTrace, threadName);
    }
}
