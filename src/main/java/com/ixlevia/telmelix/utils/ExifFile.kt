/*
 * ExifInterface subclass built from a path or a ParcelFileDescriptor, keeping the descriptor so
 * closeStreams can release it. open tries the content URI first, opened read-write, and falls back
 * to the file path; it returns null when both are empty or both fail.
 */
package com.ixlevia.telmelix.utils

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.exifinterface.media.ExifInterface
import java.io.IOException
import java.io.InputStream

class ExifFile : ExifInterface {

    private var descriptor: ParcelFileDescriptor? = null
    private var inputStream: InputStream? = null

    @Throws(IOException::class)
    constructor(filename: String) : super(filename)

    @Throws(IOException::class)
    constructor(parcelFileDescriptor: ParcelFileDescriptor) : super(parcelFileDescriptor.fileDescriptor) {
        descriptor = parcelFileDescriptor
    }

    fun closeStreams() {
        // Call this once reading or saving is done, since the descriptor kept by the descriptor
        // constructor stays open until then.
        FileIOTools.close(descriptor)
        FileIOTools.close(inputStream)
    }

    companion object {
        @JvmStatic
        fun open(context: Context, filePath: String?, fileUri: String?): ExifFile? {
            if (!fileUri.isNullOrEmpty()) {
                try {
                    val descriptor = context.contentResolver.openFileDescriptor(Uri.parse(fileUri), "rw")
                    if (descriptor != null) {
                        try {
                            return ExifFile(descriptor)
                        } catch (e: Exception) {
                            // If parsing fails, the descriptor is closed before rethrowing, so the
                            // outer catch can fall back to the path without leaving it open.
                            FileIOTools.close(descriptor)
                            throw e
                        }
                    }
                } catch (e: Exception) {
                    // fall back to the file path
                }
            }
            return if (!filePath.isNullOrEmpty()) {
                try {
                    ExifFile(filePath)
                } catch (e: Exception) {
                    null
                }
            } else null
        }
    }
}
