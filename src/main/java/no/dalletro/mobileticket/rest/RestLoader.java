/*
 * Support-library loader that makes one authenticated HTTP call in the background and caches the
 * resulting RestResponse. fetchResponse reads the user name and password from args and sends the
 * request through HttpRequestSender, with a numeric method code for each HttpMethod. It then maps
 * the status into a RestResponse, and each caught failure also becomes a RestResponse rather than
 * an exception. The lifecycle callbacks redeliver the cached result on start and reload it when it
 * is missing or stale.
 */
package no.dalletro.mobileticket.rest;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import no.dalletro.mobileticket.exception.ServiceException;
import no.dalletro.mobileticket.net.HttpRequestSender;
import no.dalletro.mobileticket.net.ServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RestLoader extends AsyncTaskLoader<RestResponse> {

    private static final String TAG = RestLoader.class.getName();

    private Uri uri;
    private HttpMethod method;
    private Bundle args;
    private RestResponse result;
    /**
     * Time of the last onStartLoading call in epoch milliseconds, not of the last finished load.
     * It is 0 after a reset.
     */
    private long lastLoadTime;
    private Context context;

    public RestLoader(Context context, HttpMethod method, Uri uri, Bundle args) {
        super(context);
        this.context = context;
        this.uri = uri;
        this.args = args;
        this.method = method;
    }

    /**
     * Routed through storeAndDeliver so that each result handed to the loader framework is also
     * cached for later starts.
     */
    @Override
    public void deliverResult(RestResponse data) {
        storeAndDeliver(data);
    }

    @Override
    public RestResponse loadInBackground() {
        return fetchResponse();
    }

    public RestResponse fetchResponse() {

        RestResponse response = null;

        try {
            if (uri != null) {
                ServerResponse res = null;
                String target = "", details = "";

                String messageFromServer = "OK";

                // args must be non-null here. An absent credential extra makes Bundle.getString
                // return null, and that null goes into the map.
                HashMap<String, String> authData = new HashMap<String, String>();
                authData.put("usr", args.getString("no.dalletro.mobileticket.extras.userName"));
                authData.put("pwd", args.getString("no.dalletro.mobileticket.extras.userPwd"));

                switch (method) {
                    case POST:
                        res = HttpRequestSender.sendRequest(uri.toString(), 1, authData);

                        // Only 200, 202 and 405 change the message. For any other status, the
                        // response has an empty target and the message "OK" next to the real
                        // status code. A 200 is unpacked only when the status text is exactly
                        // "OK", and its body must then be a JSON object with a redirectUrl string,
                        // or a JSONException yields a no-argument RestResponse.
                        switch (res.statusCode) {
                            case 200:
                                if (res.statusMessage.equals("OK")) {
                                    JSONObject jsonObject = new JSONObject(res.body);
                                    target = jsonObject.getString("redirectUrl");
                                    messageFromServer = "OK";
                                }

                                break;

                            // For 202 and 405, the raw body becomes the message and the target
                            // stays empty.
                            case 202:
                                messageFromServer = res.body;
                                break;

                            case 405: // Method not allowed.

                                messageFromServer = res.body;
                                break;
                        }

                        response = new RestResponse(target, details, res.statusCode, messageFromServer);

                        break;


                    case GET:
                        res = HttpRequestSender.sendRequest(uri.toString(), 4, authData);

                        switch (res.statusCode) {
                            case 200:
                                if (res.statusMessage.equals("OK")) {
                                    JSONObject jsonObject = new JSONObject(res.body);
                                    target = jsonObject.getString("redirectUrl");
                                    messageFromServer = "OK";
                                }

                                break;

                            case 202:
                                messageFromServer = res.body;
                                break;

                            case 405: // Method not allowed.
                                messageFromServer = res.body;
                                break;
                        }

                        response = new RestResponse(target, details, res.statusCode, messageFromServer);

                        break;

                    case DELETE:
                        res = HttpRequestSender.sendRequest(uri.toString(), 7, authData);

                        // DELETE ignores the body and reports the message "OK" whatever the status
                        // code is.
                        response = new RestResponse(target, details, res.statusCode, "OK");

                        break;

                    default:
                        // no request is sent for other methods, so the response is empty
                        response = new RestResponse();

                        break;

                }

            } else {
                Log.e(TAG, "We did not define an action. REST call canceled.");
                response = new RestResponse();
            }
        }

        catch (IllegalStateException e) {
            e.printStackTrace();
            response = new RestResponse();
        } catch (IOException e) {
            e.printStackTrace();
            response = new RestResponse();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            response = new RestResponse();
        } catch (ServiceException e) {
            e.printStackTrace();
            response = new RestResponse(e.getDescription(), null, e.getErrorCode(), e.getDetails());
        } catch (JSONException e) {
            e.printStackTrace();
            response = new RestResponse();
        }

        return response;
    }

    /**
     * The result is kept so onStartLoading() can deliver it again on a later start.
     */
    public void storeAndDeliver(RestResponse newResult) {
        result = newResult;
        super.deliverResult(result);
    }

    @Override
    protected void onStartLoading() {
        // A cached result is handed back right away, even when a reload follows below.
        if (result != null)
            super.deliverResult(result);

        // A reload via forceLoad() happens when nothing is cached or 10 * 60 * 1000 = 600000 ms (ten
        // minutes) have passed since the last start.
        if (result == null || System.currentTimeMillis() - lastLoadTime >= 10 * 60 * 1000)
            forceLoad();

        // This is set on every start, so the ten-minute window runs from the latest start, and
        // frequent restarts keep putting off the reload.
        lastLoadTime = System.currentTimeMillis();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader has been stopped
        onStopLoading();

        // Clearing both fields makes the next onStartLoading() call forceLoad() again.
        result = null;
        lastLoadTime = 0;
    }


}
