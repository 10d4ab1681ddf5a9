package unnamed

import artifact.AIArtifact
import com.ixlevia.lib.backend.api.ai.common.data.Metadata
import com.squareup.moshi.Json

/**
 * An AI backend's answer that carries images: each artifact a base64 file with its mime type, and
 * the job's metadata (provider, generation time).
 */
data class BinaryArtifactsResponse(
    @Json(name = "artifacts")
    val artifacts: List<BinaryArtifact>,
    @Json(name = "metadata")
    val meta: Metadata = Metadata()
) {
    data class BinaryArtifact(
        @Json(name = "mime")
        override val mimeType: String,
        @Json(name = "base64")
        override val base64: String
    ) : AIArtifact
}
