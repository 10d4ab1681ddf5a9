/*
 * Writes bitmaps as JPEG files into a "text2image" folder and encodes them to in-memory JPEG
 * bytes. saveBitmap gets the folder from getAppDirectory, which creates it under the root chosen
 * by getStorageRoot. It then names the file after the current time in milliseconds and returns the
 * file's absolute path, or null after logging any failure.
 */
package com.ixlevia.text2image.utils

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment

import androidx.core.content.ContextCompat

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import logging.Logger2

object BitmapStorage {

    // Prefers the secondary (removable) storage when it is mounted, otherwise the internal files dir
    private fun getStorageRoot(context: Context): String {
        // Index 0 is the primary external dir, so only a second entry that is non-null and mounted
        // is used.
        val externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null)
        if (externalFilesDirs.size > 1) {
            externalFilesDirs[1]?.let {
                if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState(externalFilesDirs[1])) return externalFilesDirs[1].absolutePath
            }
        }
        return context.filesDir.absolutePath
    }

    /**
     * mkdirs returns false when the folder already exists, so its result is ignored and the path
     * is returned either way.
     */
    private fun getAppDirectory(context: Context): String = File(getStorageRoot(context), "text2image").apply(File::mkdirs).absolutePath

    fun deleteFiles(paths: List<String>) = paths.forEach { path ->
        File(path).delete()
    }

    fun saveBitmap(context: Context, bitmap: Bitmap): String? {
        try {
            val path = getAppDirectory(context)

            // Two saves within the same millisecond get the same name, and the second overwrites
            // the first.
            val file = File(path, "text2image_${System.currentTimeMillis()}.jpeg")
            FileOutputStream(file).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            }

            return file.absolutePath
        } catch (e: Exception) {
            Logger2.logError(e)
        }
        return null
    }

    fun Bitmap.toJpegBytes(): ByteArray {
        ByteArrayOutputStream().use { outputStream ->
            compress(Bitmap.CompressFormat.JPEG, 99, outputStream)
            // Returning inside use takes the bytes before the stream is closed.
            return outputStream.toByteArray()
        }
    }
}
