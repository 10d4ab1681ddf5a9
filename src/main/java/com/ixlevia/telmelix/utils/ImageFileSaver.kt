/*
 * Writes a picked image's bitmap to storage and reports where it ended up as a PhotoPath.
 * saveImage picks the destination from the image's path and the platform level. Files inside the
 * app's internal or external data directory are overwritten in place. On Android Q and later the
 * image goes through a MediaStore row that is kept pending while it is written. On older releases
 * the file path is written and registered in MediaStore through its DATA column. Every branch ends
 * in writeBitmap, which opens a stream through openOutputStream2 and encodes it with
 * compressBitmap.
 */
package com.ixlevia.telmelix.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PhotoPath
import logging.Logger2
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object ImageFileSaver {

    /**
     * The OUTPUT_QUALITY preference is an index into AppConstants.JPEG_QUALITIES, not a quality
     * value, so it must stay within that array's bounds. Bitmap.compress returns false when
     * encoding fails.
     */
    private fun compressBitmap(bitmap: Bitmap, stream: OutputStream, transparent: Boolean): Boolean {
        val preferences = AppCore.getPreferences()
        val quality = AppConstants.JPEG_QUALITIES[preferences.getInt("OUTPUT_QUALITY")]
        val compressFormat = if (transparent) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG

        return bitmap.compress(compressFormat, quality, stream)
    }

    /**
     * Find a media uri using the media name.
     *
     * @param name name to look up the uri with
     * @return content uri of the image, or null if none was found
     */
    @JvmStatic
    fun findMediaUriByName(name: String?): Uri? {
        // No name given. No file.
        if (name == null) return null

        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.ImageColumns._ID)
        val args = arrayOf(name)
        val resolver: ContentResolver = AppCore.getAppContext().contentResolver

        try {
            // Only the first matching row is used. When several images share a display name, the
            // provider's first row wins, because no sort order is given.
            resolver.query(uri, projection, MediaStore.Images.ImageColumns.DISPLAY_NAME + "=?", args, null)?.use {
                return if (it.moveToNext()) {
                    val id = it.getLong(it.getColumnIndex(MediaStore.Images.ImageColumns._ID))
                    ContentUris.withAppendedId(uri, id)
                } else {
                    null
                }
            }
        } catch (e: SecurityException) {
            Logger2.logError(e)
        }
        return null
    }

    /**
     * Gets or creates the MediaStore image row with this display name, runs processOnUri on it and
     * then clears IS_PENDING. A new row is inserted as pending under Pictures/<build flavor>, with
     * DATE_ADDED in seconds. If the insert returns null, processOnUri receives null and null is
     * returned.
     */
    private fun writePendingMedia(name: String, mimeType: String,
                          processOnUri: (Uri?) -> Unit): Uri? {
        val projection = arrayOf(MediaStore.Images.ImageColumns._ID)
        val selectionArgs = arrayOf(name)
        val mediaStoreUriExternal = MediaStore.Images.Media.getContentUri("external")
        val contentResolver = AppCore.getAppContext().contentResolver
        var imageMediaUri = contentResolver.query(mediaStoreUriExternal, projection,
                "${MediaStore.Images.ImageColumns.DISPLAY_NAME}=?", selectionArgs, null)?.use {
            if (it.moveToNext()) {
                val id = it.getLong(it.getColumnIndex(MediaStore.Images.ImageColumns._ID))
                ContentUris.withAppendedId(mediaStoreUriExternal, id)
            } else {
                null
            }
        }

        val contentValues = ContentValues().apply {
            put(MediaStore.Images.ImageColumns.IS_PENDING, 1)
        }

        // Only a new row gets the name, MIME type, relative path and pending flag; an existing row
        // is used with its current values.
        if (imageMediaUri == null) {
            contentValues.apply {
                put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
                put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name)
                put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType)
                put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}${File.separator}${AppCore.getBuildFlavor()}")
            }

            val imageCollectionUri = MediaStore.Images.Media.getContentUri("external")
            imageMediaUri = contentResolver.insert(imageCollectionUri, contentValues)
        }
        // The finally block clears the pending flag even when processOnUri throws, so a failed
        // write does not leave a hidden pending entry.
        try {
            processOnUri(imageMediaUri)
        } finally {
            contentValues.clear()
            contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 0)
            contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000)
            imageMediaUri?.let {
                contentResolver.update(it, contentValues, null, null)
            }
        }
        return imageMediaUri
    }

    /**
     * Used before Q. An image already known by this display name only gets its DATE_MODIFIED
     * updated; otherwise a row pointing at path through DATA is inserted. Returns null if either
     * argument is null or the insert fails.
     */
    private fun updateMediaStore(path: String?, name: String?): Uri? {
        if (path == null || name == null) return null
        val resolver: ContentResolver = AppCore.getAppContext().contentResolver
        val base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        var newUri: Uri?

        findMediaUriByName(name).also {
            if (it == null) {
                ContentValues().apply {
                    put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
                    put(MediaStore.MediaColumns.DATA, path)
                    newUri = resolver.insert(base, this)
                }
            } else {
                ContentValues().apply {
                    put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000)
                    resolver.update(it, this, null, null)
                }
                newUri = it
            }
        }

        return newUri
    }

    /**
     * Prefers the Uri. It falls back to the path only when the Uri is absent or empty, is refused
     * with a SecurityException, or yields no stream. Returns null only when both are missing. An
     * empty but non-null path with an unusable Uri reaches FileOutputStream and fails there with
     * FileNotFoundException.
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun openOutputStream2(path: String?, uri: Uri?): OutputStream? {
        // Check preconditions. If we don't have a path or an uri, we can't save the image.
        if (path.isNullOrEmpty() && (uri == null || uri.toString().isEmpty())) return null

        val appContext = AppCore.getAppContext()
        var outputStream: OutputStream? = null

        // Try to open an fd with the Uri.
        if (uri != null && uri.toString().isNotEmpty()) {
            try {
                outputStream = appContext.contentResolver.openOutputStream(uri, "w")
            } catch (e: SecurityException) {
                Logger2.logWarning(e)
            }
        }

        // Try to open a regular file.
        if (outputStream == null) {
            if (path == null) throw FileNotFoundException("Cannot open output stream for $uri")
            outputStream = FileOutputStream(path)
        }

        return outputStream
    }

    /**
     * Paths are matched to the app data directories by string prefix; the external directory can
     * be null, so it is checked first. isPng is case-sensitive, so a name ending in ".PNG" is
     * encoded as JPEG.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun saveImage(image: PickedImage): PhotoPath {
        val name = image.nameWithExtension
        var newUri: Uri? = null
        val isPng = name.endsWith(".png")

        if (image.absolutePath?.startsWith(FileIOTools.getInternalDataDir(AppCore.getAppContext())) == true) {
            writeBitmap(image.bitmap, image.absolutePath, null, isPng)
            return PhotoPath.create(image.absolutePath)
        } else if (FileIOTools.getExternalDataDir(AppCore.getAppContext()) != null &&
                image.absolutePath?.startsWith(FileIOTools.getExternalDataDir(AppCore.getAppContext())) == true) {
            writeBitmap(image.bitmap, image.absolutePath, null, isPng)
            return PhotoPath.create(image.absolutePath)
        } else if (ApiLevelUtils.isAndroidQOrLater()) {
            // With no document Uri, the image is written into a new or reused MediaStore entry
            // named after it. Otherwise the document Uri is written directly, with absolutePath as
            // the fallback.
            if (image.documentUri?.toString().isNullOrEmpty()) {
                newUri = writePendingMedia(name, if (isPng) "image/png" else "image/jpeg")
                { writeBitmap(image.bitmap, null, it, isPng) }
            }
            else {
                writeBitmap(image.bitmap, image.absolutePath, image.documentUri, isPng)
                newUri = image.documentUri
            }

            return PhotoPath.create(FileUtils.getFilePath(AppCore.getAppContext(), newUri),
                    newUri?.toString())
        }

        val path = image.absolutePath
        // Before Q, a missing document Uri is replaced by the MediaStore row registered for path,
        // and that row is created before the bytes are written.
        val sourceUri = image.documentUri ?: updateMediaStore(path, name)

        writeBitmap(image.bitmap, path, sourceUri, isPng)
        return PhotoPath.create(path, sourceUri?.toString())
    }

    /**
     * Write the bitmap data to a file or URI.
     *
     * @param bitmap bitmap data to write
     * @param path path to write
     * @param uri uri to write
     * @throws IOException
     */
    private fun writeBitmap(bitmap: Bitmap, path: String?, uri: Uri?, isPng: Boolean) {
        // If openOutputStream2 returns null, nothing is written and no error is raised. A false
        // result from compress always raises the fixed no-space message, and the stream is closed
        // in every case.
        var out: OutputStream? = null
        try {
            out = openOutputStream2(path, uri)
            if (out != null) {
                val compressed = compressBitmap(bitmap, out, isPng);
                if (!compressed) {
                    throw IOException("write failed: ENOSPC (No space left on device)")
                }
            }
        } finally {
            out?.close()
        }
    }
}
