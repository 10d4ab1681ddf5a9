package dto

import com.google.gson.annotations.SerializedName
import stability.GenerationResponse

/**
 * The answer to an upscale request: the upscaled image as the first artifact.
 */
data class UpscaleResponse(
    @SerializedName("artifacts")
    val artifacts: List<GenerationResponse.Artifact>
)
