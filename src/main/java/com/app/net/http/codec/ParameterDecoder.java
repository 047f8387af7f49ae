/*
 * Turns an HTTP entity into a map; MsgPackParameterDecoder implements it with message-pack.
 */
package com.app.net.http.codec;

import java.util.Map;

import org.apache.http.HttpEntity;

public interface ParameterDecoder {
    public Map decode(HttpEntity data);
}
