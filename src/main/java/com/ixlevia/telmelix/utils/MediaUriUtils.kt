package com.ixlevia.telmelix.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.ixlevia.telmelix.core.AppCore
import java.io.File

/**
 * File names and paths behind content and file uris.
 */
object MediaUriUtils {
    /** The name the provider shows for the uri's document, or its last path segment. */
    @JvmStatic
    fun getDisplayName(uri: Uri): String? {
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            AppCore.getAppContext().contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getString(0)
            }
        }
        return uri.lastPathSegment
    }

    /**
     * The file path behind the uri: a file uri's path or the media store's file. With
     * [copyIfNeeded], a uri without a readable file is copied into the cache folder and that
     * copy's path is given; otherwise null.
     */
    @JvmStatic
    fun getFilePath(context: Context, uri: Uri, copyIfNeeded: Boolean): String? {
        val direct = when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT -> try {
                // A provider without the column (a FileProvider's photo) gives a cursor without it.
                context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                    val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                    if (column >= 0 && cursor.moveToFirst() && !cursor.isNull(column)) cursor.getString(column) else null
                }
            } catch (e: IllegalArgumentException) {
                null
            }
            else -> null
        }
        if (direct != null && File(direct).canRead()) return direct
        if (!copyIfNeeded) return null
        val name = getDisplayName(uri)?.substringAfterLast('/')?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
        val copy = File(context.cacheDir, name ?: uri.hashCode().toString())
        context.contentResolver.openInputStream(uri)?.use { input ->
            copy.outputStream().use { input.copyTo(it) }
        } ?: return null
        return copy.absolutePath
    }

    /** Drops the media store's entry of a file that is being deleted, so galleries stop showing it. */
    @JvmStatic
    fun removeFromMediaStore(context: Context, filePath: String) {
        context.contentResolver.delete(
            MediaStore.Files.getContentUri("external"),
            "${MediaStore.MediaColumns.DATA}=?",
            arrayOf(filePath)
        )
    }
}
