/*
 * Lists the target environments; only PRODUCTION makes ApiRequest use https.
 */
package com.app.net.http;

public enum Environment {
    LOCAL, STAGING, PRODUCTION
}
