/*
 * Holds Bundles in a plain HashMap keyed by owner string. A later put for the same owner replaces
 * the earlier one, and an unknown owner yields null.
 */
package com.ixlevia.telmelix.utils;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class BundleCache {
    private final Map<String, Bundle> bundles = new HashMap<>();

    public Bundle getBundle(String owner) {
        return bundles.get(owner);
    }

    public void putBundle(String owner, Bundle bundle) {
        bundles.put(owner, bundle);
    }

    public void removeBundle(String owner) {
        bundles.remove(owner);
    }
}
