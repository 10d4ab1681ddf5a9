package imaging

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * Encodes a bitmap as JPEG bytes for an upload.
 */
object BitmapBytes {
    @JvmStatic
    @JvmOverloads
    fun toBytes(bitmap: Bitmap, quality: Int = 90): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        return stream.toByteArray()
    }
}
