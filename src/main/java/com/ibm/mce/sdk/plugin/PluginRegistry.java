/*
 * Holds one shared map from names to Plugin instances; lookup and registration both lock on that
 * map, so callers on different threads see consistent entries.
 */
package com.ibm.mce.sdk.plugin;

import java.util.HashMap;
import java.util.Map;

public class PluginRegistry {
	/** Copyright notice */
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n© " +
            "Copyright IBM Corp. 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    /**
     * Any direct use of this public map should also synchronize on it to match the two methods
     * below.
     */
    public static final Map<String, Plugin> REGISTRY = new HashMap<String, Plugin>();

    public static Plugin getRegisteredPlugin(String name) {
        synchronized (REGISTRY) {
            // Returns null when nothing is registered under the name.
            return REGISTRY.get(name);
        }
    }

    public static void registerPlugin(String name, Plugin spl) {
        synchronized (REGISTRY) {
            // Registering an existing name replaces the earlier plugin.
            REGISTRY.put(name, spl);
        }

    }
}
