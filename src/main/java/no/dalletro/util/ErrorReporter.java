/*
 * Wraps a throwable or exception for reporting; only the three-argument constructor captures
 * message and stack trace and logs at once through reportError.
 */
package no.dalletro.util;

import android.content.Context;

import no.dalletro.application.AppLog;

public class ErrorReporter {

	private String reportError(int errorCode) {
		// The bits above the low 12 select the log key: 0x1005 >> 12 is 1, the second key, while
		// codes under 0x1000 give 0.
		String errorKey = errorKeys[errorCode >> 12];
		switch (errorCode >> 12) {
		case 0:
			AppLog.debug(errorKey, message);
			break;
		case 1:
			AppLog.debug(errorKey, message);
			break;
		default:
			break;
		}
		return null;
	}

	Context context;
	Throwable throwable;
	int errorCode;
	boolean silent;
	String message;
	StackTraceElement stackTrace[];
	private static final String errorKeys[] = { "RR.decryption.error", "RR.network.error" };
	private Exception exception;

	public ErrorReporter(Context appContext, Throwable t, boolean silentMode) {
		context = appContext;
		silent = silentMode;
		throwable = t;
		message = throwable.getMessage();
		stackTrace = throwable.getStackTrace();
		// errorCode is not assigned before this call, so it still holds 0 and the message goes out
		// under the first key.
		reportError(errorCode);
	}

	public ErrorReporter(Throwable t, boolean silent) {
		this.throwable = t;
	}

	public ErrorReporter(Exception e, boolean silent) {
		this.exception = e;
	}
}
