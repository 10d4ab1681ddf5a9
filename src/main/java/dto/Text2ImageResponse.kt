package dto

import com.google.gson.annotations.SerializedName
import stability.GenerationResponse

/**
 * The answer to a text-to-image request: the generated images.
 */
data class Text2ImageResponse(
    @SerializedName("artifacts")
    val images: List<GenerationResponse.Artifact>
)
