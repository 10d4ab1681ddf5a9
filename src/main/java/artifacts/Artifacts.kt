package artifacts

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import artifact.AIArtifact
import retrofit2.HttpException

/** The artifact's image, or null when its data is no image. */
fun AIArtifact.toBitmapOrNull(): Bitmap? {
    val bytes = Base64.decode(base64, Base64.DEFAULT)
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}

fun AIArtifact.toBitmapOrThrow(): Bitmap =
    toBitmapOrNull() ?: throw IllegalStateException("Artifact of type $mimeType holds no image")

/** HTTP 410: the backend has retired this endpoint. */
val HttpException.isGone: Boolean
    get() = code() == 410
