package app.obvilix;

import bitmapcache.BitmapLruCache;

public class BitmapCacheHolder {
    public static BitmapCacheHolder instance;
    private BitmapLruCache cache;
    private long sessionId = -1;

    /**
     * Creates the shared instance lazily on the first call.
     */
    public static BitmapCacheHolder getInstance() {
        if (instance == null) {
            instance = new BitmapCacheHolder();
        }

        return instance;
    }

    /**
     * Provides bitmap cache lru for passed session. If session was changed old cache is destroyed, new instance created.
     */
    public BitmapLruCache getCacheForSession(long sessionId) {
        // -1 is the initial no-session marker held in sessionId, so it cannot be requested.
        if (sessionId == -1) {
            throw new IllegalArgumentException("Clip session shouldn't be " + sessionId);
        }

        // Switching session ids discards the old cache. An IllegalStateException from evictAll is
        // ignored, so the new cache still replaces it.
        if (cache == null || this.sessionId != sessionId) {
            if (cache != null) {
                try {
                    cache.evictAll();
                } catch (IllegalStateException e) {
                }
            }

            // Cache size of 30 MB
            int cacheSize = 30 * 1024 * 1024;
            cache = new BitmapLruCache(cacheSize);
            this.sessionId = sessionId;
        }

        return cache;
    }
}
