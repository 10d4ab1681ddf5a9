/*
 * Text form of the bytes that StringCipher produces and reads back: Base64 without line breaks,
 * so the result fits in one JSON string.
 */
package app.crypto

import android.util.Base64

object ByteCodec {
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    fun decode(data: String): ByteArray = Base64.decode(data, Base64.NO_WRAP)
}
