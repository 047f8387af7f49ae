package com.app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.app.core.events.CheckpointEvent;
import com.app.core.events.CrashEvent;
import com.app.core.events.LogEntry;
import com.app.core.events.SessionEndEvent;
import com.app.core.events.SessionEvent;
import com.app.core.events.SessionStartEvent;
import com.app.core.logging.LogcatLogger;
import com.app.core.logging.Logger;
import com.app.crash.CrashReporter;
import com.app.lifecycle.AppForegroundWatcher;
import com.app.lifecycle.ConnectivityMonitor;
import com.app.lifecycle.ForegroundListener;
import com.app.lifecycle.JobDispatcher;
import com.app.lifecycle.RegisterAppJob;
import com.app.lifecycle.RegisterCallback;
import com.app.lifecycle.SessionJob;
import com.app.lifecycle.TerminateWorkerJob;
import com.app.net.http.Environment;
import com.app.net.http.HostResolver;
import com.app.report.data.CrashData;
import com.app.report.sender.CrashSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's state and the app's calls into it. takeOff starts the job thread, registers the
 * application token and joins the session, foreground, connectivity and crash parts. The server's
 * answer sets the send flags (see SettingsHandler).
 */
public class SdkConfig {

    public static boolean takenOff;
    public static boolean responded;
    public static boolean sendLogs;
    public static boolean sendCheckpoints;
    public static boolean sendCrashes;
    /**
     * Set once the crash handler is installed.
     */
    static boolean crashesEnabled;

    /**
     * Picks the server host and the URL scheme; LOCAL is plain http.
     */
    public static Environment environment = Environment.LOCAL;

    static JobDispatcher dispatcher;
    static SessionJob sessionJob;
    static RegisterCallback registerCallback;

    /**
     * ConnectivityMonitor holds its listeners weakly, so the register job is held here.
     */
    private static RegisterAppJob registerJob;
    private static Context context;
    private static String applicationToken;
    private static String sessionId;
    private static Map deviceInfo;
    private static Map bundleInfo;
    /**
     * Log lines for the next session end.
     */
    private static List logEntries = new ArrayList();

    /**
     * Starts a new session when the app comes to the foreground and ends it when the app leaves,
     * once the server has asked for checkpoints.
     */
    private static final ForegroundListener foregroundListener = new ForegroundListener() {
        @Override
        public void onForegroundChanged(boolean inForeground) {
            if (takenOff && sendCheckpoints) {
                if (inForeground) {
                    startSession();
                } else {
                    endSession();
                }
            }
        }
    };

    /**
     * Taking off again lands the previous run first.
     */
    public static synchronized void takeOff(Context ctx, String token) throws PackageManager.NameNotFoundException {
        if (takenOff) {
            land();
        }
        LogcatLogger.init("TestFlight");
        context = ctx.getApplicationContext();
        applicationToken = token;

        deviceInfo = new HashMap();
        deviceInfo.put("os_version", Build.VERSION.RELEASE);
        deviceInfo.put("manufacturer", Build.MANUFACTURER);
        deviceInfo.put("model", Build.MODEL);

        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        bundleInfo = new HashMap();
        bundleInfo.put("bundle_id", context.getPackageName());
        bundleInfo.put("bundle_version", packageInfo.versionName);
        bundleInfo.put("bundle_build", packageInfo.versionCode);

        responded = sendLogs = sendCheckpoints = sendCrashes = false;

        String host = HostResolver.resolveHost(environment, token);
        SettingsHandler handler = new SettingsHandler();
        dispatcher = new JobDispatcher();
        dispatcher.start();
        sessionJob = new SessionJob(context, handler, host, getBundleInfo());
        registerJob = new RegisterAppJob(handler, host);
        registerCallback = handler;
        takenOff = true;

        dispatcher.attach(sessionJob);
        dispatcher.attach(registerJob);
        dispatcher.schedule(new AppForegroundWatcher(context, foregroundListener));
        dispatcher.schedule(registerJob);
        ConnectivityMonitor.register(context);
        ConnectivityMonitor.addListener(registerJob);
        ConnectivityMonitor.addListener(sessionJob);

        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
        }
        crashesEnabled = true;
    }

    /**
     * Stops the SDK: the job thread ends after the jobs already queued.
     */
    static synchronized void land() {
        takenOff = false;
        dispatcher.schedule(new TerminateWorkerJob(dispatcher));
    }

    static void startSession() {
        sessionId = UUID.randomUUID().toString();
        SessionEvent.markSessionStart();
        sessionJob.trackEvent(new SessionStartEvent(context));
    }

    /**
     * Ends the session with the log lines collected since the last end, and sends everything stored.
     */
    static void endSession() {
        List logs;
        synchronized (SdkConfig.class) {
            logs = logEntries;
            logEntries = new ArrayList();
        }
        sessionJob.requestFlush();
        sessionJob.trackEvent(new SessionEndEvent(System.currentTimeMillis(), logs));
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getApplicationToken() {
        return applicationToken;
    }

    /**
     * device_info of every request.
     */
    public static Map getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * bundle_info of every request.
     */
    public static Map getBundleInfo() {
        return bundleInfo;
    }

    public static boolean isEnabled() {
        return takenOff;
    }

    public static boolean isLoggingEnabled() {
        return takenOff && sendLogs;
    }

    /**
     * Stores a checkpoint, unless the server has answered without asking for checkpoints.
     */
    public static void logEvent(String name) {
        if (!responded || sendCheckpoints) {
            sessionJob.trackEvent(new CheckpointEvent(name));
        }
    }

    /**
     * The event is the checkpoint; where it happened and the detail go to the log.
     */
    public static void logEvent(String event, String screen, String detail) {
        logEvent(event);
        log(event + " (" + screen + "): " + detail);
    }

    /**
     * Collects a log line for the next session end.
     */
    public static synchronized void log(String message) {
        logEntries.add(new LogEntry(message));
    }

    /**
     * Debug detail that goes with an event or error; collected like any log line.
     */
    public static void debugOptional(String message) {
        log(message);
    }

    public static void error(String error, String screen, String detail) {
        Logger.logErrorMessage(error + " (" + screen + "): " + detail);
        logEvent(error, screen, detail);
    }

    /**
     * Stores the crash and asks for everything stored to be sent.
     */
    public static void recordCrash(long timeMs, String stackTrace, String threadName) {
        if (crashesEnabled && (!responded || sendCrashes)) {
            sessionJob.requestFlush();
            sessionJob.trackEvent(new CrashEvent(timeMs, stackTrace, threadName));
        }
    }

    /**
     * Reports an uncaught throwable, then hands it on to the handler that was there before.
     */
    static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;
        private final CrashSender sender = new CrashReporter();

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            try {
                sender.send(new CrashData(thread, throwable));
            } catch (Exception e) {
                Logger.logError("Unable to report crash", e);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
