package app.bitmap

import android.graphics.Bitmap
import com.ixlevia.lib.backend.api.ai.common.data.BinaryArtifact
import okio.ByteString.Companion.decodeBase64

// Only image artifacts are decoded; their data is base64 encoded.
fun BinaryArtifact.toBitmapOrNull(): Bitmap? {
    // Other mime types yield null without the data being examined.
    val convertCondition = listOf("image/png", "image/jpeg", "image/webp").contains(this.mimeType)
    if (!convertCondition) return null
    // decodeBase64 returns null for malformed input, so bad data gives null, not an exception.
    val bitmapData = this.data.decodeBase64()
    return bitmapData?.toBitmap()
}

/**
 * Throws for an unsupported mime type or malformed base64.
 */
fun BinaryArtifact.toBitmapOrThrow(): Bitmap {
    val bitmap = this.toBitmapOrNull()
    return bitmap ?: throw IllegalArgumentException("Cant convert ${this.mimeType} to the Bitmap")
}
