package stability

import com.google.gson.annotations.SerializedName

/**
 * The image service's answer to a generation: the generated images, each as base64 data.
 */
data class GenerationResponse(
    @SerializedName("artifacts")
    val artifacts: List<Artifact>
) {
    data class Artifact(
        @SerializedName("base64")
        val base64: String,
        @SerializedName("seed")
        val seed: Long = 0L,
        @SerializedName("finishReason")
        val finishReason: String? = null
    ) {
        /** The name a generated image is kept under: its seed. */
        val label: String
            get() = seed.toString()
    }
}
