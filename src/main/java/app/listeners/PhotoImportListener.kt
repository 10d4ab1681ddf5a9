/*
 * Photo import callback: receives the selected PhotoPaths, or an error with a message and a
 * recoverable flag.
 */
package app.listeners

import com.ixlevia.telmelix.data.PhotoPath

interface PhotoImportListener {

    fun onImportError(
        error: Throwable,
        message: String,
        recoverable: Boolean,
    )

    fun onPhotosSelected(photos: List<PhotoPath>)
}
