/*
 * Caches bitmaps on disk as files named "cache_" plus the URL-encoded key, and keeps an in-memory
 * map from each key to its file path. open validates the directory and returns null when caching
 * is off or the directory is unusable, so callers must null-check it. put writes a bitmap and then
 * evicts entries. get reads through the map and falls back to a disk lookup that adds the file to
 * the map. The map is access-ordered, so its first entry is always the least recently used one.
 * Compound operations lock on lruMap, and the entry count and byte total are changed only inside
 * those blocks.
 */
package com.ixlevia.telmelix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import logging.Logger2;

import java.util.Collections;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Disk cache that stores bitmaps as files prefixed with "cache_" and evicts the least recently used entries.
 */
public class DiskLruCache {
    private static boolean trimCancelled;
    private final File directory;
    private final long maxSize;

    private int entryCount = 0;
    private int sizeBytes = 0;
    /**
     * The third constructor argument, true, makes the map order entries by access, so both get and
     * put move a key to the end of the iteration order.
     */
    private final Map<String, String> lruMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));
    private static final int maxEntryCount = 500;

    private static final FilenameFilter cacheFileFilter = (dir, filename) -> DiskLruCache.isCacheFile(dir, filename);

    private final Comparator<File> lastModifiedComparator = (f1, f2) -> compareByModified(f1, f2);

    private DiskLruCache(final File directory, final long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /**
     * Builds the path of the cache file for a given key
     * @param directory the cache directory
     * @param url the key of the cached image
     * @return the cache file path, or null if the key can't be encoded
     */
    public static String cacheFilePath(final File directory, final String url) {
        // Every "*" is removed before encoding, so the keys "a*b" and "ab" map to the same file.
        // URLEncoder also turns a space into "+", so "a b" becomes "cache_a+b".
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(directory.getAbsolutePath());
            builder.append(File.separator);
            builder.append("cache_");
            builder.append(URLEncoder.encode(url.replace("*", ""), "UTF-8"));
            return builder.toString();
        } catch (final UnsupportedEncodingException e) {
            // Fall through and return null
        }
        return null;
    }

    private void trimToSize() {
        // Evicts at most four entries per call, each time taking the first entry, which is the
        // least recently used. It stops early once the count is at most 500 and the byte total is
        // within maxSize. Example: at 501 entries it removes one entry and then stops.
        for (int i = 0; !trimCancelled && i < 4; i++) {
            if (entryCount <= maxEntryCount && sizeBytes <= maxSize) {
                break;
            }

            final Map.Entry<String, String> entry = lruMap.entrySet().iterator().next();
            final File file = new File(entry.getValue());

            // The length is read before the delete, because a deleted file reports a length of 0
            // and the byte total would then not go down.
            final long size = file.length();

            lruMap.remove(entry.getKey());

            file.delete();

            entryCount = lruMap.size();

            sizeBytes -= size;
        }
    }

    private static void deleteCacheFiles(final File directory) {
        final File[] files = directory.listFiles(cacheFileFilter);
        if (files != null) {
            for (final File file : files) {
                file.delete();
            }
        }
    }

    public static File getCacheFile(Context context, String filename, boolean isEnabled) {
        if (!isEnabled) {
            return null;
        }

        return new File(FileIOTools.getCacheDir(context), filename);
    }

    private static int compareByModified(File f1, File f2) {
        return Long.compare(f1.lastModified(), f2.lastModified());
    }

    private static boolean isCacheFile(final File dir, final String filename) {
        return filename.startsWith("cache_");
    }

    public static DiskLruCache open(Context context, File directory, long maxSize, boolean isEnabled) {
        if (!isEnabled) {
            Logger2.debug("::::Don't use disk cache");
            return null;
        }
        if (directory == null) {
            return null;
        }

        if (!directory.exists()) {
            directory.mkdirs();
        }

        // mkdirs can fail without throwing, so the directory is checked again here. The error
        // report records the directory state and the app data path, or the exception message if
        // that path can't be read.
        if (!directory.isDirectory() || !directory.canWrite()) {
            String appPath;
            try {
                appPath = FileIOTools.getDataDir(context);
            } catch (Exception e) {
                appPath = e.getMessage();
            }

            Logger2.reportError(new Exception("Can't create cache dir."),
                    "disk_lru_cache_dir %s, is_directory %s, can_write %s, is_exists %s, app_path %s",
                    directory.getAbsolutePath(), directory.isDirectory(), directory.canWrite(), directory.exists(), appPath);

            return null;
        }

        return new DiskLruCache(directory, maxSize);
    }

    private void putEntry(final String key, final String file) {
        // The size is read from disk, so the file must already be written when this is called.
        lruMap.put(key, file);
        entryCount = lruMap.size();
        sizeBytes += new File(file).length();
    }

    private boolean writeBitmap(final Bitmap bitmap, final String file) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file), 1024);
            // Bitmaps with alpha are saved as lossless PNG, which ignores the quality value. All
            // others are saved as JPEG at quality 75. The finally block closes the stream even if
            // compress throws.
            return bitmap.compress(
                    bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    75, outputStream);
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    public void clearDirectory() {
        // Only the files are deleted; the map and counters stay as they are. clearMap resets
        // those, so a full reset needs both calls.
        deleteCacheFiles(directory);
    }

    public void removeFile(File file, String key) {
        File mediaStorageDir = null;
        try {
            // Builds the same file name as cacheFilePath, but under the directory that is passed
            // in. If encoding fails, the error is logged and nothing is removed.
            mediaStorageDir = new File(file.getPath(), "cache_" + URLEncoder.encode(key.replace("*", ""), "UTF-8"));
        } catch (Exception e) {
            Logger2.logException(e);
        }
        if (mediaStorageDir != null) {
            if (mediaStorageDir.exists()) {
                // removeEntry runs before the delete because it reads the file length to lower the
                // byte total, and that length is lost once the file is gone.
                removeEntry(key);
                mediaStorageDir.delete();
            }
        }
    }

    public void remove(String key) {
        removeFile(directory, key);
    }

    public void clearMap() {
        synchronized (lruMap) {
            lruMap.clear();
            entryCount = 0;
            sizeBytes = 0;
        }
    }

    /**
     * @param url The URL of the image that will be retrieved from the cache.
     * @return The cached bitmap or null if it was not found.
     */
    public Bitmap get(final String url) {
        synchronized (lruMap) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // inMutable asks the decoder for a bitmap the caller can draw on.
            options.inMutable = true;
            final String absolutePath = lruMap.get(url);
            if (absolutePath != null) {
                return BitmapFactory.decodeFile(absolutePath, options);
            }

            // On a map miss, a file already on disk, for example one left from an earlier session,
            // is added to the map and counted before it is decoded.
            final String path = cacheFilePath(directory, url);
            if (path != null && new File(path).exists()) {
                putEntry(url, path);
                return BitmapFactory.decodeFile(path, options);
            }

            return null;
        }
    }

    public Collection<String> keys() {
        synchronized (lruMap) {
            // The map is rebuilt from the directory listing only when it is empty. Each file name
            // has "cache_" stripped and is URL-decoded; if decoding fails, the name is kept as
            // stored.
            if (lruMap.isEmpty()) {
                final File[] files = directory.listFiles();
                if (files != null) {
                    for (final File file : files) {
                        String name = FileIOTools.extractFileName(file.getName()).replace("cache_", "");
                        try {
                            name = URLDecoder.decode(name, "UTF-8");
                        } catch (final UnsupportedEncodingException e) {
                            // Keep the name as stored on disk
                        }
                        putEntry(name, file.getAbsolutePath());
                    }
                }
            }
            // Returns the map's live key view rather than a snapshot, so later puts and removals
            // show through it.
            return lruMap.keySet();
        }
    }

    public void put(final String key, final Bitmap bitmap) {
        synchronized (lruMap) {
            // A key already in the map is not written again. A failed compress or an IOException
            // leaves no entry behind.
            if (lruMap.get(key) == null) {
                try {
                    final String file = cacheFilePath(directory, key);
                    if (writeBitmap(bitmap, file)) {
                        putEntry(key, file);
                        trimToSize();
                    }
                } catch (final IOException e) {
                    // Ignore
                }
            }
        }
    }

    public void removeEntry(String key) {
        synchronized (lruMap) {
            final String path = lruMap.remove(key);
            // The counters change only when the key was present, so removing an unknown key has no
            // effect.
            if (path != null) {
                sizeBytes -= new File(path).length();
                entryCount = lruMap.size();
            }
        }
    }
}
