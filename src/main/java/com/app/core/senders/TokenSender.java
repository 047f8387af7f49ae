/*
 * Builds the request sent to the tokens path under the base URL: device and bundle maps plus the
 * application token, MsgPack-encoded with the shared content-type header. Unlike the session
 * request it sends no SDK version and never reads the events argument. decodeResponse turns a
 * reply back into a map with the matching MsgPack decoder.
 */
package com.app.core.senders;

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

public class TokenSender implements RequestFactory {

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

    public TokenSender(String baseUrl) {
        this.baseUrl = baseUrl;
        this.encoder = new MsgPackParameterEncoder();
        this.decoder = new MsgPackParameterDecoder();
    }

    @Override
    public ApiRequest createRequest(Map deviceInfo, Map bundleInfo, Map events) {
        // A TreeMap keeps the three keys in sorted order: application_token, bundle_info,
        // device_info.
        Map parameters = new TreeMap();
        parameters.put("device_info", deviceInfo);
        parameters.put("bundle_info", bundleInfo);
        // The token is read on each call, not when the sender is built.
        parameters.put("application_token", SdkConfig.getApplicationToken());

        HttpEntity encodedParams = encoder.encode(parameters);
        ApiRequest apiRequest = ApiRequest.create(
                baseUrl + "/flightdeck/1.0/tokens.mpack",
                headers,
                encodedParams);

        return apiRequest;
    }

    @Override
    public Map decodeResponse(HttpEntity encodedParams) {
        return decoder.decode(encodedParams);
    }
}
