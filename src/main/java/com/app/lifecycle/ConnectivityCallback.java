/*
 * Receives connectivity changes from ConnectivityMonitor, delivered on the main thread.
 */
package com.app.lifecycle;

public interface ConnectivityCallback {

	void onConnected();

	void onDisconnected();
}
