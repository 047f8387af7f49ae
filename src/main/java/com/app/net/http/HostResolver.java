package com.app.net.http;

import com.app.core.logging.AppTokenEncoder;

public class HostResolver {
    /**
     * Only the production host depends on the app token. The staging host is fixed; the local host
     * is the com.app.sdk.host setting.
     */
    public static String resolveHost(Environment env, String appToken) {
        String host;

        if(env == Environment.PRODUCTION) {
            host = AppTokenEncoder.encode(appToken) + ".sdk.testflightapp.com";
        } else if(env == Environment.STAGING) {
            host = "sdk1.staging.as.testflightapp.com";
        } else {
            host = System.getProperty("com.app.sdk.host", "0.0.0.0:9010");
        }

        return host;
    }
}
