/*
 * Turns an AIArtifact into a Bitmap. The nullable variant filters by MIME type, decodes the base64
 * text, then decodes the image bytes, and the throwing variant wraps it.
 */
package app.bitmap

import android.graphics.Bitmap
import artifact.AIArtifact
import okio.ByteString.Companion.decodeBase64

// Only image artifacts are decoded; their data is base64 encoded.
fun AIArtifact.toBitmapOrNull(): Bitmap? {
    val convertCondition = listOf("image/png", "image/jpeg", "image/webp").contains(this.mimeType)
    if (!convertCondition) return null
    val bitmapData = this.base64.decodeBase64()
    return bitmapData?.toBitmap()
}

fun AIArtifact.toBitmapOrThrow(): Bitmap {
    val bitmap = this.toBitmapOrNull()
    // A null here can mean an unsupported MIME type, invalid base64 or image bytes that could not
    // be decoded.
    return bitmap ?: throw IllegalArgumentException("Cant convert ${this.mimeType} to the Bitmap")
}
