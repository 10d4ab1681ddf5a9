/*
 * Stand-in for the ironSource mediation SDK's ad data (com.ironsource.mediationsdk.adunit.adapter.utility),
 * which no registry serves: the configuration values the mediator hands an adapter for one slot.
 */
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.HashMap;
import java.util.Map;

public class AdData {
    private final Map<String, Object> configuration;

    public AdData(Map<String, Object> configuration) {
        this.configuration = configuration == null ? new HashMap<>() : configuration;
    }

    /** The value under key as text, or null when the slot's configuration has none. */
    public String getString(String key) {
        Object value = configuration.get(key);
        return value == null ? null : value.toString();
    }
}
