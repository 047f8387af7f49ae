package com.app.net.http;

import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * Builds an ApiRequest from device info, bundle info and events maps, and decodes responses back
 * into maps.
 */
public interface RequestFactory {
    public ApiRequest createRequest(Map deviceInfo, Map bundleInfo, Map events);

    public Map decodeResponse(HttpEntity data);
}
