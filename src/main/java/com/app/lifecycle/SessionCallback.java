/*
 * Told which events a SessionJob delivered; SessionJob passes the response argument as null.
 */
package com.app.lifecycle;

import com.app.core.events.SessionEvent;

import java.util.Map;

public interface SessionCallback {
    void onSessionEvents(SessionJob job, SessionEvent[] sessionEvents, Map response);
}
