package unnamed

import artifact.AIArtifact
import com.squareup.moshi.Json

/** An AI backend's answer that carries images: each artifact a base64 file with its mime type. */
data class BinaryArtifactsResponse(
    @Json(name = "artifacts")
    val artifacts: List<BinaryArtifact>
) {
    data class BinaryArtifact(
        @Json(name = "mime")
        override val mimeType: String,
        @Json(name = "base64")
        override val base64: String
    ) : AIArtifact
}
