/*
 * A "checkpoint" session event, stamped with the current time, that carries a caller-supplied name
 * and adds it to the base map under "checkpoint_id".
 */
package com.app.core.events;

import java.util.Map;

public class CheckpointEvent extends SessionEvent {
    private final String checkpointId;

    public CheckpointEvent(String name) {
        super("checkpoint");
        this.checkpointId = name;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("checkpoint_id", checkpointId);

        return map;
    }

    @Override
    public String toString() {
        // The name is printed inside quotes, and a null name prints as null.
        return type + " name:\"" + checkpointId + "\""; 
    }
}
