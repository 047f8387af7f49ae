/*
 * Registers the app with the server on the dispatcher thread and hands the decoded answer to the
 * callback. A 200 response is decoded and passed on, and any other status answers with
 * valid=false; either outcome ends the job, while an exception retries it 10 s later through the
 * job delay. Connectivity changes schedule or cancel the job.
 */
package com.app.lifecycle;

import com.app.core.SdkConfig;
import com.app.core.logging.Logger;
import com.app.core.senders.TokenSender;
import com.app.net.http.ApiRequest;
import com.app.net.http.RequestFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class RegisterAppJob extends DispatchedJob implements ConnectivityCallback {

    private static final String TAG = RegisterAppJob.class.getSimpleName();

    private final RegisterCallback callback;
    private final RequestFactory requestFactory;

    public RegisterAppJob(RegisterCallback callback, String baseUrl) {
        super("Register application Job");
        this.callback = callback;
        this.requestFactory = new TokenSender(baseUrl);
    }

    private void register() {
        try {
            ApiRequest regRequest = requestFactory.createRequest(SdkConfig.getDeviceInfo(), SdkConfig.getBundleInfo(), null);

            // 10000 ms is the timeout asked for, but the shared HTTP client keeps whatever timeout
            // it was first created with.
            HttpResponse response = regRequest.execute(10000);
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Map resp = requestFactory.decodeResponse(response.getEntity());
                answer(resp);
            } else {
                // Consuming the entity releases the connection held by the unread body.
                response.getEntity().consumeContent();
                reportRejected();
            }

            // A zero delay tells JobHandler not to repost; an exception thrown by the callback
            // still lands in the catch and sets the 10 s retry.
            setDelay(0);

            return;
        } catch (Exception e) {
            Logger.logErrorMessageTagged(TAG, "Error registering application. Attempt rescheduled in " + 10000 + " ms");
        }

        setDelay(10000);
    }

    private void reportRejected() {
        Map<String, Object> rejectResponse = new HashMap<String, Object>(1);
        rejectResponse.put("valid", false);
        answer(rejectResponse);
    }

    /** Hands the answer to the callback unless the dispatcher has unregistered it. */
    private void answer(Map response) {
        JobScheduler scheduler = getDispatcher();
        // With no dispatcher, or with a scheduler that is not a JobDispatcher, the answer is
        // always delivered.
        if (!(scheduler instanceof JobDispatcher) || ((JobDispatcher) scheduler).isRegistered(callback)) {
            callback.onRegistered(this, response);
        }
    }

    @Override
    protected void doWork() {
        register();
    }

    @Override
    protected int getPriority() {
        // Priority 2 is the message code, so cancelling this job removes every queued message with
        // code 2, including a pending retry.
        return 2;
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
}
