/*
 * Stand-in for the Ogury ad SDK (io.presage), which no registry serves; it loads no ad.
 * The MRAID pages kept for display, in memory.
 */
package io.presage.mraid.cache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MraidCache {
    private static final List<MraidCacheItem> items = new CopyOnWriteArrayList<>();

    private MraidCache() {
    }

    public static void add(MraidCacheItem item) {
        items.add(item);
    }

    public static void remove(MraidCacheItem item) {
        items.remove(item);
    }
}
