/*
 * Decodes a ByteString's bytes into a Bitmap, returning null when BitmapFactory cannot decode
 * them.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import okio.ByteString

fun ByteString.toBitmap(): Bitmap? {
    val bytes = toByteArray()
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
