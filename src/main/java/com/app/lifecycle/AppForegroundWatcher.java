/*
 * Polls, as a dispatcher job, whether this app's own process is in the foreground, and tells the
 * listener whenever the answer changes. After each run JobHandler reposts the job with the delay
 * doWork just set: 2 s while in the foreground, 1 s otherwise.
 */
package com.app.lifecycle;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppForegroundWatcher extends Job {
    private static int foregroundIntervalMs = 2000;
    private static int backgroundIntervalMs = 1000;

    private final Context context;
	private final ForegroundListener listener;

    private boolean wasForeground;

	public AppForegroundWatcher(Context context, ForegroundListener listener) {
		super("Application Background Watcher", backgroundIntervalMs);
		this.context = context;
		this.listener = listener;
	}

	public static boolean isAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

		// The process is found by matching both pid and uid; if it is not in the list, the app
		// counts as background.
		for (ActivityManager.RunningAppProcessInfo appProcess: procInfos) {
			if (appProcess.pid == android.os.Process.myPid() && appProcess.uid == android.os.Process.myUid()) {
				// Only IMPORTANCE_FOREGROUND counts; visible or service importance reads as
				// background.
				return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}

		return false;
	}

    @Override
    protected void doWork() {
        boolean isForeground = isAppInForeground(context);
        // wasForeground starts false, so a first poll in the foreground reports true, while a
        // first poll in the background reports nothing.
        if(isForeground != wasForeground && listener != null) {
            listener.onForegroundChanged(isForeground);
        }

        wasForeground = isForeground;
        setDelay(wasForeground ? foregroundIntervalMs : backgroundIntervalMs);
    }

    @Override
    protected int getPriority() {
        // Priority 0 is also the message code under which the dispatcher queues and cancels this
        // job.
        return 0;
    }
}
