/*
 * Routes log, report and trace output through static flags, each checked at call time before
 * writing to the Android log, building an ErrorReporter or printing a stack trace. All flags come
 * from debugFlag at class load: with it false, log and trace output are off and reporting is on.
 * The release constants chain back to logEnabled, so all of them hold its load-time value.
 */
package no.dalletro.application;

import android.util.Log;

import no.dalletro.util.ErrorReporter;

public class AppLog {

  private static boolean debugFlag = false;
  /**
   * The public flags can be reassigned at runtime, but the final release constants keep the values
   * read at class load.
   */
  public static boolean logEnabled = debugFlag;
  public static boolean reportEnabled = !debugFlag;
  public static boolean reportMode = !debugFlag;
  public static boolean printTraceEnabled = debugFlag;

  public static final boolean releaseLogEnabled = logEnabled;
  public static final boolean releaseTraceEnabled = releaseLogEnabled;
  public static final boolean releaseReportEnabled = releaseTraceEnabled;
  public static final boolean releaseDebugEnabled = releaseReportEnabled;

  public static void debug(String tag, String msg) {
    if (logEnabled) {
      Log.d(tag, msg);
    }
  }

  /**
   * Writes at debug level, exactly like debug.
   */
  public static void verbose(String tag, String msg) {
    if (logEnabled) {
      Log.d(tag, msg);
    }
  }

  public static void logException(String tag, String msg, Exception exception) {
    if (logEnabled) {
      Log.e(tag, msg, exception);
    }

    if (reportEnabled) {
      // The new ErrorReporter is not stored; this call keeps no reference to it.
      new ErrorReporter(exception, reportMode);
    }

    if (printTraceEnabled) {
      exception.printStackTrace();
    }
  }

  public static void error(String tag, String msg) {
    if (logEnabled) {
      Log.e(tag, msg);
    }

    if (reportEnabled) {
      // error never builds an ErrorReporter; with reporting on it writes the same error line
      // again, so it appears twice when logging is also on.
      Log.e(tag, msg);
    }
  }

  public static void warning(String tag, String msg, Throwable ex) {
    if (logEnabled) {
      Log.w(tag, msg, ex);
    }

    if (reportEnabled) {
      new ErrorReporter(ex, reportMode);
    }

    if (printTraceEnabled) {
      ex.printStackTrace();
    }
  }

  public static void reportException(Exception e) {
    if (reportEnabled) {
      // Passes the context that RRApp.onCreate stores, which is null until that method has run.
      new ErrorReporter(RRApp.getAppContext(), e, reportMode);
    }

    if (printTraceEnabled) {
      e.printStackTrace();
    }
  }
}
