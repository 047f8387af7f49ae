/*
 * Builds the upload request for session events. createRequest gathers the device and bundle maps,
 * the application token and the SDK version into one parameter map, adds the "events" entry of the
 * third map if present, encodes it with the MsgPack encoder and targets the sessions path under
 * the base URL. decodeResponse turns a reply back into a map with the matching MsgPack decoder.
 */
package com.app.core.senders;

import com.app.core.BuildInfo;
import com.app.core.SdkConfig;
import com.app.net.http.ApiRequest;
import com.app.net.http.RequestFactory;
import com.app.net.http.codec.MsgPackParameterDecoder;
import com.app.net.http.codec.MsgPackParameterEncoder;
import com.app.net.http.codec.ParameterDecoder;
import com.app.net.http.codec.ParameterEncoder;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;

public class SessionSender implements RequestFactory {

    /**
     * One static header map shared by every instance and passed to every request it builds.
     */
    private static final Map headers;
    private final String baseUrl;
    private final ParameterEncoder encoder;
    private final ParameterDecoder decoder;

    static {
        headers = new HashMap();
        headers.put("Content-Type", "application/x-msgpack");
    }

    public SessionSender(String baseUrl) {
        this.baseUrl = baseUrl;
        this.encoder = new MsgPackParameterEncoder();
        this.decoder = new MsgPackParameterDecoder();
    }

    @Override
    public ApiRequest createRequest(Map deviceInfo, Map bundleInfo, Map events) {
        // A TreeMap keeps the keys sorted, so they iterate as application_token, bundle_info,
        // device_info, events, sdk_version.
        Map parameters = new TreeMap();
        parameters.put("device_info", deviceInfo);
        parameters.put("bundle_info", bundleInfo);
        // The token is read on each call, not when the sender is built.
        parameters.put("application_token", SdkConfig.getApplicationToken());
        parameters.put("sdk_version", BuildInfo.version);

        // Only the "events" entry of this map is used; without it the request has no events field,
        // and a null map throws NullPointerException.
        if ( events.containsKey("events") )
        {
            parameters.put("events", events.get("events"));
        }

        HttpEntity encodedParams = encoder.encode(parameters);
        ApiRequest apiRequest = ApiRequest.create(
                baseUrl + "/flightdeck/1.0/sessions.mpack",
                headers,
                encodedParams);

        return apiRequest;
    }

    @Override
    public Map decodeResponse(HttpEntity encodedParams) {
        return decoder.decode(encodedParams);
    }
}
