package com.nornera.android.ads.private_;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Downloaded images by URL, the least recently used dropped first once their bytes pass the
 * maximum size (an eighth of the heap by default).
 */
public final class ImageMemoryCache
{
    private LruCache<String, Bitmap> cache = newCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));

    private static LruCache<String, Bitmap> newCache(int maxBytes)
    {
        return new LruCache<String, Bitmap>(maxBytes)
        {
            @Override
            protected int sizeOf(String key, Bitmap value)
            {
                return value.getByteCount();
            }
        };
    }

    public synchronized Bitmap get(String url)
    {
        return cache.get(url);
    }

    public synchronized void put(String url, Bitmap bitmap)
    {
        cache.put(url, bitmap);
    }

    public synchronized void clear()
    {
        cache.evictAll();
    }

    public synchronized void setMaxSize(int maxBytes)
    {
        cache.resize(maxBytes);
    }
}
