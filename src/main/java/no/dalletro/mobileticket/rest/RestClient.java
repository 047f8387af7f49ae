/*
 * Wraps one backend call for callers that want a RestResponse. HttpRequestSender sends it and
 * throws on any status outside 2xx, so only a successful answer reaches the result built here.
 */
package no.dalletro.mobileticket.rest;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import no.dalletro.mobileticket.exception.ServiceException;
import no.dalletro.mobileticket.net.HttpRequestSender;
import no.dalletro.mobileticket.net.ServerResponse;

/**
 * Runs a backend call through HttpRequestSender and gives its status and body as a RestResponse.
 */
public class RestClient {

    public static RestResponse execute(String url, int method, HashMap<String, String> params)
            throws IllegalStateException, IOException, URISyntaxException, ServiceException {
        ServerResponse response = HttpRequestSender.sendRequest(url, method, params);
        // Target and details are empty strings, not null. Status code and message come from the
        // HTTP status line.
        RestResponse result = new RestResponse("", "", response.statusCode, response.statusMessage);
        result.body = response.body;
        return result;
    }
}
