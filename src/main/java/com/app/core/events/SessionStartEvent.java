/*
 * A "session_start" event that records whether this is the first session, read from a private
 * SharedPreferences flag that is cleared after the first read. Going through the base constructor
 * also resets the shared sequence counter, so this event is numbered 0.
 */
package com.app.core.events;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SessionStartEvent extends SessionEvent {
    protected boolean firstSession;

    public SessionStartEvent(Context context) {
        this("session_start");

        SharedPreferences prefs = context.getSharedPreferences("TestFlightSession", Context.MODE_PRIVATE);
        firstSession = prefs.getBoolean("isfirstsession", true);

        if (firstSession) {
            // commit writes the false value synchronously, so the next start event reads false and
            // reports first_session as false.
            prefs.edit().putBoolean("isfirstsession", false).commit();
        }
    }

    private SessionStartEvent(String type) {
        super(type);
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("first_session", firstSession);
        return map;
    }
}
