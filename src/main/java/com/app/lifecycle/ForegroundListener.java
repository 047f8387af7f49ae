/*
 * Notified by AppForegroundWatcher each time the polled foreground state flips.
 */
package com.app.lifecycle;

public interface ForegroundListener {
	void onForegroundChanged(boolean inForeground);
}
