/*
 * Describes one gradient entry, built from a GradientEnum, as a miniature item for a thumbnail
 * grid. Its thumbnails live in one disk cache that all instances share. The cache is opened when
 * the class loads and is keyed by the entry id as text. getIcon decodes the file at path when a
 * path has been set, and otherwise falls back to that cache. setIcon stores a bitmap in the cache.
 * Equality and hashing use only id and pack.
 */
package com.ixlevia.belnebex.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlevia.backgroundbuilder.GradientEnum;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.MiniatureItem;
import com.ixlevia.telmelix.utils.DiskLruCache;

import java.io.File;

public class GradientTexture implements MiniatureItem {
	private int id, pack;
	private String path;

    /**
     * Opened once in the static block below as a 10 MB cache in the "gradient_tex_thumbnails"
     * directory; the null checks in every method cover the case where opening it gave no cache.
     */
    private static DiskLruCache cache;

    private GradientEnum gradient;

    static {
      File dir = DiskLruCache.getCacheFile(PSApplication.getInstance(), "gradient_tex_thumbnails", true);
      cache = DiskLruCache.open(PSApplication.getInstance(), dir, 10 * 1024 * 1024, true);
    }

    public static void clearCache() {
	    if (cache != null) {
	    	cache.clearDirectory();
	    	cache.clearMap();
	    }
    }

    public static void cacheBitmap(String key, Bitmap bmp) {
	    // Only the first bitmap stored for a key is kept; later calls with the same key leave the
	    // existing entry in place.
	    if (cache != null && !cache.keys().contains(key)) {
	    	cache.put(key, bmp);
	    }
    }

    public static Bitmap getCachedBitmap(String key) {
	    if (cache != null) {
	    	return cache.get(key);
	    }
	    return null;
    }

    public GradientTexture(int id, GradientEnum gradient) {
    	this.id = id;
		this.pack = 99;
		this.gradient = gradient;
		setPath(path);
	}

	@Override
    public boolean isCached() {
	    // The key is String.valueOf(id), so id 5 is looked up as "5", the same key setIcon writes.
	    return (cache != null) ? cache.keys().contains(String.valueOf(id)) : false;
    }

	@Override
    public Bitmap getIcon() {
    	return path != null ? BitmapFactory.decodeFile(path) : getCachedBitmap(String.valueOf(id));
    }

	@Override
    public void setIcon(Bitmap icon) {
		if (icon != null) {
			cacheBitmap(String.valueOf(id), icon);
		}
    }

	@Override
    public int getId() {
	    return id;
    }

	@Override
    public int getPack() {
	    return pack;
    }

	@Override
    public String getPath() {
	    return path;
    }

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public boolean isFavorite() {
	    return false;
	}
	
	@Override
    public void removeFavorite() {
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		result = prime * result + pack;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GradientTexture other = (GradientTexture) obj;
		if (id != other.id)
			return false;
		if (pack != other.pack)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "GradientTexture [id=" + id + ", pack=" + pack + ", path="
				+ path + "]";
	}

    public GradientEnum getGradient() {
	    return gradient;
    }
}
