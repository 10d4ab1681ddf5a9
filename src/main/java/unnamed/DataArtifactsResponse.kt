package unnamed

import com.squareup.moshi.Json

/** An AI backend's answer that carries values: each artifact a map of named parameters. */
data class DataArtifactsResponse(
    @Json(name = "artifacts")
    val artifacts: List<DataArtifact>
) {
    data class DataArtifact(
        @Json(name = "parameters")
        val parameters: Map<String, Any?>?
    )
}
