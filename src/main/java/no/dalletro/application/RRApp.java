/*
 * Starts the analytics SDK when the process starts, logs lifecycle events through AppLog and the
 * SDK, and keeps the application context in a static field for code that has no Context. On low
 * memory it drops the shared AppSession, discarding the cached user and service data.
 */
package no.dalletro.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.app.core.SdkEntry;

import no.dalletro.mobileticket.config.AppConfig;
import no.dalletro.mobileticket.events.LogMessages;

public class RRApp extends Application {

  /**
   * Uses the runtime class's simple name, so a subclass logs under its own name.
   */
  private final String tag = this.getClass().getSimpleName();

  private static Context appContext;

  @Override
  public void onCreate() {
    super.onCreate();

    // initialize app log events
    try {
      // A failure here is ignored so startup goes on. Later calls first check SdkEntry.isEnabled().
      SdkEntry.takeOff(this, AppConfig.getApiKey());
    } catch (Exception e) {
      // initialization failure is ignored
    }

    AppLog.verbose(tag, "onCreate");

    if (SdkEntry.isEnabled()) {
      SdkEntry.logEvent(LogMessages.APP_CREATED);
    }

    // Set last in onCreate, so getAppContext returns null until onCreate has finished.
    appContext = getApplicationContext();
  }

  public static Context getAppContext() {
    return appContext;
  }

  @Override
  public void onTerminate() {
    if (SdkEntry.isEnabled()) {
      SdkEntry.logEvent(LogMessages.APP_TERMINATED);
    }

    AppLog.verbose(tag, "onTerminate");
  }

  @Override
  public void onLowMemory() {
    AppLog.verbose(tag, "onLowMemory");

    if (SdkEntry.isEnabled()) {
      SdkEntry.logEvent(LogMessages.LOW_MEMORY);
    }

    AppSession.clearInstance();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    AppLog.verbose(tag, "onConfigurationChanged");

    // The full configuration is written only when VERBOSE logging is enabled for this tag.
    if (Log.isLoggable(tag, Log.VERBOSE)) {
      Log.v(tag, newConfig.toString());
    }
  }
}
