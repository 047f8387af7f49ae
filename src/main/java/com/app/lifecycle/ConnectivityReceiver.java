/*
 * Turns each connectivity broadcast into a check on the main looper, and notifies
 * ConnectivityMonitor's listeners only when the connected state differs from the last one seen.
 */
package com.app.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.app.core.logging.Logger;

class ConnectivityReceiver extends BroadcastReceiver implements Runnable {

	private final Handler handler = new Handler(Looper.getMainLooper());
	
	private boolean connected;

	public void onReceive(Context context, Intent intent) {
		handler.post(this);
	}

	public void run() {
		boolean connected = ConnectivityMonitor.isConnected();
		// connected starts false, so a first broadcast while online notifies onConnected, and a
		// first one while offline notifies nothing.
		if (this.connected != connected) {
            ConnectivityMonitor.notifyListeners(connected);
			this.connected = connected;
			if (connected) {
                Logger.logDebugTagged(ConnectivityMonitor.tag, "Network connected. Resuming TF tasks...");
            } else {
				Logger.logDebugTagged(ConnectivityMonitor.tag, "Network disconnected.");
			}
		}
	}
}
