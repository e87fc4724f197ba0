/*
 * Holds one notification action's type, name and string payload, answering the Action interface
 * straight from these fields. The payload map is kept as passed, not copied.
 */
package com.ibm.mce.sdk.notification;

import com.ibm.mce.sdk.api.notification.Action;

import java.util.Map;
import java.util.Set;

public class ActionImpl implements Action {
    public final String type;
    public final String name;
    public final Map<String, String> payload;

    public ActionImpl(String type, String name, Map<String, String> payload) {
        this.type = type;
        this.name = name;
        this.payload = payload;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Set<String> getPayloadKeys() {
        // Returns the key set of the map given to the constructor, so it reflects changes made to
        // that map.
        return payload.keySet();
    }

    @Override
    public String getPayloadValue(String key) {
        return payload.get(key);
    }
}
