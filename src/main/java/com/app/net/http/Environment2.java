package com.app.net.http;

/**
 * Chooses the host in HostResolver and the URL scheme in ApiRequest.getUrl.
 */
public enum Environment2 {
    LOCAL, STAGING, PRODUCTION
}
