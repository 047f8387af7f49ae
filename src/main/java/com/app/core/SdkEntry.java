package com.app.core;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's short entry points into the SDK; each hands on to SdkConfig.
 */
public class SdkEntry {

    /**
     * Takes off with the application token (the app's API key).
     */
    public static void takeOff(Context context, String apiKey) throws PackageManager.NameNotFoundException {
        SdkConfig.takeOff(context, apiKey);
    }

    public static boolean isEnabled() {
        return SdkConfig.isEnabled();
    }

    /**
     * Logs the text as a checkpoint event.
     */
    public static void logEvent(String text) {
        SdkConfig.logEvent(text);
    }
}
