/*
 * Stores session events in a SQLite cache and sends them in batches on the dispatcher thread.
 * trackEvent stores an event and schedules the job when the send policy holds. Each run sends one
 * batch, deletes it on success and reschedules itself while the policy still holds, and a failed
 * send leaves a 10 s delay so JobHandler retries. If the cache cannot be opened, every storage
 * method does nothing.
 */
package com.app.lifecycle;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.app.core.SdkConfig;
import com.app.core.events.SessionEvent;
import com.app.core.logging.Logger;
import com.app.core.logging.SqliteEventCache;
import com.app.core.senders.SessionSender;
import com.app.net.http.ApiRequest;
import com.app.net.http.RequestFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class SessionJob extends DispatchedJob implements ConnectivityCallback {

    private static final String TAG = SessionJob.class.getSimpleName();

    /**
     * Static, so all instances share the time of the last successful send; because it starts at 0,
     * the 30 s rule passes on the first check.
     */
    private static long lastSendTime;

    private SessionCallback callback;
    private RequestFactory requestFactory;

    /**
     * Volatile, so a flag set from another thread is seen by the flush on the dispatcher thread.
     */
    private volatile boolean flushRequested;

    private SqliteEventCache eventStore;
    private boolean storeReady;

    public SessionJob(Context context, SessionCallback callback, String baseUrl, Map bundleInfo) {
        super("Session Job");
        this.callback = callback;
        this.requestFactory = new SessionSender(baseUrl);

        try {
            eventStore = new SqliteEventCache(context, "testflight_session_events", bundleInfo);
            storeReady = true;
        } catch (SQLiteException e) {
            Logger.logError("Unable to open SessionEvent DB", e);
        }
    }

    private boolean sendEvents(Map bundleInfo, SessionEvent[] events) {
        Logger.logDebugTagged(TAG, "Will send " + events.length + " events: " + Arrays.toString(events));

        try {
            Map<String, Object> eventLog = new HashMap<String, Object>();
            SessionEvent.putEvents(events, eventLog);

            Map deviceInfo = SdkConfig.getDeviceInfo();

            ApiRequest request = requestFactory.createRequest(deviceInfo, bundleInfo, eventLog);
            HttpResponse response = request.execute(10000);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Map decodedResponse = requestFactory.decodeResponse(response.getEntity());

                // Only a 200 whose "ok" field reads "yup", in any letter case, counts as
                // delivered; any other answer falls through to the retry delay.
                if ("yup".equalsIgnoreCase((String) decodedResponse.get("ok"))) {
                    callback.onSessionEvents(this, events, null);

                    setDelay(0);

                    return true;
                }
            } else {
                response.getEntity().consumeContent();
            }
        } catch (Exception e) {
            Logger.logErrorMessageTagged(TAG, "Error sending events. Attempt rescheduled in " + 10000 + " ms");
        }

        setDelay(10000);
        return false;
    }

    private void flushEvents() {
        if(!storeReady) return;

        ArrayList<SessionEvent> batch = collectBatch();
        int batchSize = batch.size();

        // There are events to send. Let's try now
        if (batch.size() > 0) {
            // Bundle info is looked up from the first event and sent for the whole batch.
            Map bundleInfo = eventStore.getBundleInfo(batch.get(0));

            SessionEvent[] batchArray = new SessionEvent[batchSize];
            batch.toArray(batchArray);

            // Try to send the events
            if (sendEvents(bundleInfo, batchArray)) {
                Log.d(TAG, "Successfully sent " + batchSize + " events.");
                eventStore.removeEvents(batchArray);
                lastSendTime = System.currentTimeMillis();
            }
        }

        // A requested flush stays in force until the cache is empty.
        if(eventStore.size() == 0) {
            flushRequested = false;
        }

        JobScheduler scheduler = getDispatcher();
        // After a successful send the delay is 0; e.g. with 120 events, successive runs send 50,
        // 50 and 20, each rescheduling itself because the rest still meets the policy. When no
        // send was tried, the delay keeps its last value, so a pending 10 s retry is left to
        // JobHandler.
        if (scheduler != null && getDelay() == 0 && shouldSendEvents()) {
            Logger.logDebugTagged(TAG, "There are cached events to send, rescheduling sending events...");
            scheduler.schedule(this);
        }
    }

    @Override
    protected void doWork() {
        Logger.logDebug("Executing Network job");
        flushEvents();
    }

    @Override
    void setDispatcher(JobScheduler dispatcher) {
        super.setDispatcher(dispatcher);
        // Attaching schedules a first run at once, but JobDispatcher.schedule does nothing until
        // start has created its handler, so attaching before start queues nothing.
        dispatcher.schedule(this);
    }

    public boolean trackEvent(SessionEvent event) {
        return storeEvent(event, true);
    }

    protected boolean storeEvent(SessionEvent event, boolean forceSend) {
        if(!storeReady) return false;

        boolean result = eventStore.addEvent(event) == 1;

        JobScheduler scheduler = getDispatcher();
        // The policy is checked after the add, so the 10th stored event is the one that triggers a
        // send.
        if (forceSend && scheduler != null && shouldSendEvents()) {
            scheduler.schedule(this);
        }

        Log.d(TAG, "Total events collected - " + getEventCount());

        return result;
    }

    @Override
    protected int getPriority() {
        return 1;
    }

    @Override
    public void onConnected() {
        JobScheduler scheduler = getDispatcher();
        if (scheduler != null) {
            scheduler.schedule(this);
        }
    }

    @Override
    public void onDisconnected() {
        JobScheduler scheduler = getDispatcher();
        if (scheduler != null) {
            scheduler.cancel(this);
        }
    }

    protected ArrayList<SessionEvent> collectBatch() {
        ArrayList<SessionEvent> batch = new ArrayList<SessionEvent>();

        if (shouldSendEvents()) {
            // A batch holds at most 50 events, read from the front of the cache.
            int size = Math.min(50, eventStore.size());
            long remoteId = -1;
            SessionEvent event;

            for (int i = 0; i < size; i++) {
                event = eventStore.getEvent(i);

                // -1 marks that no remote id has been taken yet; the loop stops at the first event
                // whose id differs, so ids 7, 7, 9 give a batch of two.
                if(remoteId == -1) {
                    remoteId = event.getRemoteId();
                }

                if(remoteId != event.getRemoteId()) {
                    break;
                }

                batch.add(event);
            }
        }

        return batch;
    }

    protected boolean shouldSendEvents() {
        if(!storeReady) return false;

        int eventCount = eventStore.size();
        if (eventCount < 1) {
            return false;
        }

        long sinceLastSend = System.currentTimeMillis() - lastSendTime;

        // A send is due when at least one event is stored and either a flush was requested, 10 or
        // more events are stored, or more than 30 s have passed since the last successful send;
        // e.g. 4 events 12 s after a send keep waiting.
        return flushRequested ||
                eventCount >= 10 ||
                sinceLastSend > 30000;
    }

    public void clearStore() {
        if(storeReady) {
            eventStore.clear();
        }
    }

    public int getEventCount() {
        return storeReady ? eventStore.size() : 0;
    }

    public void requestFlush() {
        // Only sets the flag; the flush happens on the next run or at the next trackEvent that
        // finds the policy met.
        flushRequested = true;
    }
}
