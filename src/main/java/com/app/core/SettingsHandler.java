/*
 * Applies a registration response map to the static flags in SdkConfig while holding the lock on
 * the SdkConfig class, so other code that synchronizes on that class sees the flags change
 * together. An accepted response sets the send flags and, if checkpoints are allowed, schedules
 * the session job and starts a session. A rejected one cancels that job and lands. Both paths then
 * unregister and clear the stored register callback.
 */
package com.app.core;

import com.app.core.events.SessionEvent;
import com.app.core.logging.Logger;
import com.app.lifecycle.Job;
import com.app.lifecycle.RegisterCallback;
import com.app.lifecycle.SessionCallback;
import com.app.lifecycle.SessionJob;

import java.util.Map;

class SettingsHandler implements RegisterCallback, SessionCallback {
    
		@Override
		public void onRegistered(Job job, Map options) {
			synchronized (SdkConfig.class) {
				if (!SdkConfig.takenOff) {
					Logger.logWarn("TestFlight hasn't taken off yet. Call takeOff before");
				} else {
					SdkConfig.responded = true;
					// A missing or false "valid" entry counts as rejection; a present value that
					// is not a Boolean fails the cast with ClassCastException.
					if (options.containsKey("valid") && ((Boolean)options.get("valid")).booleanValue()) {
						SdkConfig.sendLogs = options.containsKey("send_logs") && ((Boolean)options.get("send_logs")).booleanValue();
						SdkConfig.sendCheckpoints = options.containsKey("send_checkpoints") && ((Boolean)options.get("send_checkpoints")).booleanValue();
						// Crash sending also needs the local crashesEnabled switch, so the
						// response can turn crash reports off but never on by itself.
						SdkConfig.sendCrashes = SdkConfig.crashesEnabled && options.containsKey("send_crashes") && ((Boolean)options.get("send_crashes")).booleanValue();
						if (SdkConfig.sendCheckpoints) {
							SdkConfig.dispatcher.schedule(SdkConfig.sessionJob);
							SdkConfig.startSession();
						}
					} else {
						Logger.logErrorMessage("Application rejected. Landing...");
						SdkConfig.sessionJob.cancel();
						SdkConfig.land();
					}
					// Runs on both the accept and reject paths once the SDK has taken off.
					SdkConfig.dispatcher.unregister(SdkConfig.registerCallback);
					SdkConfig.registerCallback = null;
				}
			}
		}
	
    
		@Override
		public void onSessionEvents(SessionJob job, SessionEvent[] events, Map stats) {}
	
}
