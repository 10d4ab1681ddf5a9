/*
 * Describes one texture or background thumbnail as a miniature item. It is identified by id and
 * pack, and can have a file path, a "big" flag and a last-use timestamp. Thumbnails are shared
 * across all instances in one disk cache, keyed by the id as text. That cache is opened at class
 * load in "tex_thumbnails3", after any "tex_thumbnails2" directory has been deleted. getIcon
 * decodes the file at path for pack textures. For user textures and backgrounds, or when no path
 * is set, it reads the cache. Favorite state is kept in app preferences per id.
 */
package com.ixlevia.belnebex.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.MiniatureItem;
import com.ixlevia.telmelix.utils.DiskLruCache;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.belnebex.utils.TextureManager;

import java.io.File;

public class Texture implements MiniatureItem {
	private int id, pack;
	private String path;
	private boolean big;
    private long timestamp;
	
	private static DiskLruCache cache;

    static {
        // Delete the previous version's cache directory if it exists
        try {
            File dir = DiskLruCache.getCacheFile(PSApplication.getInstance(), "tex_thumbnails2", true);
            if (dir.exists()) {
                FileIOTools.DeleteRecursive(dir);
            }
        } catch (Exception e) {
        }

        // This directory name must match the one deleteThumbnail rebuilds, or removals would
        // target a different folder.
        File dir = DiskLruCache.getCacheFile(PSApplication.getInstance(), "tex_thumbnails3", true);
        cache = DiskLruCache.open(PSApplication.getInstance(), dir, 10 * 1024 * 1024, true);
    }

    public static void clearCache() {
	    if (cache != null) {
	    	cache.clearDirectory();
	    	cache.clearMap();
	    }
    }

    public static DiskLruCache getCache() {
	    return cache;
    }

    public static void deleteThumbnail(int id) {
    	if (cache != null) {
    		File dir = DiskLruCache.getCacheFile(PSApplication.getInstance(), "tex_thumbnails3", true);
    		cache.removeFile(dir, String.valueOf(id));
    	}
    }

    public static void cacheBitmap(String key, Bitmap bmp) {
	    // Only the first bitmap stored for a key is kept; later calls with the same key leave the
	    // existing entry unchanged.
	    if (cache != null && !cache.keys().contains(key)) {
	    	cache.put(key, bmp);
	    }
    }

    public static Bitmap getCachedBitmap(String key) {
	    return cache != null ? cache.get(key) : null;
    }

	/**
	 * This constructor and the next leave path null, so getIcon reads the cache; the (id, path)
	 * constructor fixes pack at 99.
	 */
	public Texture(int id, int pack) {
		this(id, pack, false);
	}

	public Texture(int id, int pack, boolean big) {
		this.id = id;
		this.pack = pack;
		this.big = big;
	}

	public Texture(int id, String path) {
    	this.id = id;
		this.pack = 99;
		setPath(path);
	}
	
	public Texture(int id, String path, int pack) {
    	this.id = id;
		this.pack = pack;
		this.path = path;
	}

	@Override
    public boolean isCached() {
	    return cache != null ? cache.keys().contains(String.valueOf(id)) : false;
    }

	@Override
    public Bitmap getIcon() {
    	// A file is decoded only when a path is set and TextureManager reports the id as neither a
    	// user texture nor a user background; every other case reads the cached bitmap keyed by
    	// the id, for example "12" for id 12.
    	return path != null && !TextureManager.isUserTexture(id) && !TextureManager.isUserBackground(id) ?
				BitmapFactory.decodeFile(path) : getCachedBitmap(String.valueOf(id));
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
    
    public boolean hasPath() {
    	return path != null;
    }

	@Override
    public String getPath() {
	    return path;
    }

	public void setPath(String path) {
		this.path = path;
	}
	
	public boolean isBig() {
		return big;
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
		Texture other = (Texture) obj;
		if (id != other.id)
			return false;
		if (pack != other.pack)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Texture [id=" + id + ", pack=" + pack + ", path=" + path
				+ ", big=" + big + "]";
	}

	@Override
	public boolean isFavorite() {
		// The preference key joins the prefix and the id, for example "FAVORITE_TEXTURE_BG:12".
		// setFavorite writes "1" and removeFavorite writes "0" under that same key.
		return PSApplication.getInstance().getPreferences().getBooleanByDefault("FAVORITE_TEXTURE_BG:" + getId(), "");
	}

	public void setFavorite() {
		PSApplication.getInstance().getPreferences().putString("FAVORITE_TEXTURE_BG:" + getId(), "1");
	}

	@Override
	public void removeFavorite() {
		PSApplication.getInstance().getPreferences().putString("FAVORITE_TEXTURE_BG:" + getId(), "0");
	}

    /**
     * Stays 0 until updateTimestamp is called, and it is not persisted.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void updateTimestamp() {
        timestamp = System.currentTimeMillis();
    }
}
