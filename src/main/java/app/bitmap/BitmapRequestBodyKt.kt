/*
 * Compresses a Bitmap into an in-memory buffer and wraps the bytes as an OkHttp request body whose
 * media type matches the chosen compression format.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import java.io.ByteArrayOutputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

fun Bitmap.toRequestBody(
    compressFormat: CompressFormat = CompressFormat.JPEG,
    quality: Int = 90
): RequestBody {
    val imageStream = ByteArrayOutputStream()
    val defaultFormat = CompressFormat.JPEG
    // Matching is done on enum ordinals: PNG maps to image/png, all three WebP variants share
    // image/webp, and JPEG is the default.
    val defaultMediaType = when (compressFormat.ordinal) {
        defaultFormat.ordinal -> {
            "image/jpeg"
        }

        CompressFormat.PNG.ordinal -> {
            "image/png"
        }

        CompressFormat.WEBP.ordinal,
        CompressFormat.WEBP_LOSSLESS.ordinal,
        CompressFormat.WEBP_LOSSY.ordinal -> {
            "image/webp"
        }

        else -> {
            throw IllegalArgumentException("Unknown CompressFormat")
        }
    }
    compress(compressFormat, quality, imageStream)
    // The whole encoded image is held in memory before it is wrapped.
    return imageStream.toByteArray().toRequestBody(defaultMediaType.toMediaType())
}
