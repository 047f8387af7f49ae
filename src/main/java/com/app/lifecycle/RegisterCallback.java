/*
 * Receives the decoded registration response, or a map with valid set to false on rejection.
 */
package com.app.lifecycle;

import java.util.Map;

public interface RegisterCallback {
    void onRegistered(Job job, Map response);
}
