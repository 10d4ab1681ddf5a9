package storage

import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import ads.manager.view.AdViewManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import logging.VisxLogger
import java.net.URL
import java.net.URLConnection

/**
 * Saves a picture the ad asks for (mraid.storePicture) to the device's pictures, on a background
 * thread. The salt, when given, starts the file's name; the extra data are the ad's own and only
 * logged. Where the device can't store pictures, or the address is no web address, or the
 * download fails, the ad is told of the error.
 */
class PictureStorage(
    private val manager: AdViewManager,
    private val url: String?,
    private val salt: String?,
    extraData1: String?,
    extraData2: String?,
    supported: Boolean,
) {
    init {
        VisxLogger.d("storePicture $url ($extraData1, $extraData2)")
        if (!supported) {
            fail("storePicture is not supported on this device")
        } else if (url == null || !(url.startsWith("https://") || url.startsWith("http://"))) {
            fail("storePicture needs a web address: $url")
        } else {
            Thread({ store(url) }, "PictureStorage").start()
        }
    }

    private fun store(address: String) {
        try {
            val bytes = URL(address).openStream().use { it.readBytes() }
            val fileName = (salt ?: "") + address.substringAfterLast('/').substringBefore('?').ifEmpty { "picture.jpg" }
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(fileName) ?: "image/jpeg")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
            }
            val resolver = manager.context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw IllegalStateException("MediaStore refused $fileName")
            resolver.openOutputStream(uri)?.use { it.write(bytes) }
                ?: throw IllegalStateException("Cannot write $uri")
        } catch (e: Exception) {
            fail("storePicture failed: ${e.message}")
        }
    }

    private fun fail(message: String) {
        VisxLogger.log(LogType.REMOTE_LOGGING, "PictureStorage", message, VisxLogLevel.NOTICE, "storePicture", manager)
        manager.adWebView?.reportError(message, "storePicture")
    }
}
