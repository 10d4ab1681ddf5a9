package com.ixlevia.posters.utils

import android.net.Uri
import android.webkit.MimeTypeMap

/**
 * Tells the kind of media a uri points at from its file extension.
 */
object MediaUriChecker {

    @JvmStatic
    fun isVideo(uri: Uri): Boolean {
        val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase()
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        return mimeType?.startsWith("video/") == true
    }
}
