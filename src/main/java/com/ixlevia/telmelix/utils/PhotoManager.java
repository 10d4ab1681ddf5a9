package com.ixlevia.telmelix.utils;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps screen state bundles outside the saved instance state, by key (a screen's class name), for
 * the life of the process. A screen saves its state here before it goes away and restores and
 * removes it when it is re-created.
 */
public class PhotoManager {
    private final Map<String, Bundle> states = new HashMap<>();

    /**
     * Stores a copy, so later changes to the caller's bundle don't reach the stored state.
     */
    public synchronized void save(String key, Bundle state) {
        states.put(key, new Bundle(state));
    }

    /**
     * The stored state, or null when none is kept under the key.
     */
    public synchronized Bundle load(String key) {
        return states.get(key);
    }

    public synchronized void remove(String key) {
        states.remove(key);
    }
}
