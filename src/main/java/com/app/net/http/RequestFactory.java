package com.app.net.http;

import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * Builds an ApiRequest from parameter, header and body maps, and decodes response entities back
 * into maps.
 */
public interface RequestFactory {
    public ApiRequest createRequest(Map params, Map headers, Map body);

    public Map decodeResponse(HttpEntity data);
}
