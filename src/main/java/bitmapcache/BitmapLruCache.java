package bitmapcache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.bumptech.glide.load.engine.Resource;

/**
 * The clip editor's memory cache of frames and thumbnails, keyed by name: it holds bitmaps up to a
 * total size in bytes and drops the least recently used ones beyond it. Evicted bitmaps are not
 * recycled, since a view may still draw them.
 */
public class BitmapLruCache extends LruCache<String, Resource<Bitmap>> {

    public BitmapLruCache(int maxSizeBytes) {
        super(maxSizeBytes);
    }

    @Override
    protected int sizeOf(String key, Resource<Bitmap> value) {
        return value.get().getAllocationByteCount();
    }
}
