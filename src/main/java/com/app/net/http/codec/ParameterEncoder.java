/*
 * Turns a parameter map into an HTTP entity; MsgPackParameterEncoder implements it with
 * message-pack.
 */
package com.app.net.http.codec;

import java.util.Map;

import org.apache.http.HttpEntity;

public interface ParameterEncoder {
    public HttpEntity encode(Map params);
}
