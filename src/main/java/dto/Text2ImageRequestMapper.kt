package dto

import com.google.gson.annotations.SerializedName
import com.ixlevia.text2image.domain.model.Text2ImageInput

/**
 * The JSON body of a text-to-image request.
 */
data class Text2ImageRequest(
    @SerializedName("text_prompts")
    val textPrompts: List<TextPrompt>,
    @SerializedName("cfg_scale")
    val cfgScale: Float,
    @SerializedName("height")
    val height: Int,
    @SerializedName("width")
    val width: Int,
    @SerializedName("samples")
    val samples: Int,
    @SerializedName("steps")
    val steps: Int
) {
    data class TextPrompt(
        @SerializedName("text")
        val text: String,
        @SerializedName("weight")
        val weight: Float
    )
}

/**
 * Builds the request from the user's input: the prompt weighs 1, a negative prompt, when given,
 * weighs -1.
 */
object Text2ImageRequestMapper {
    fun toRequest(input: Text2ImageInput): Text2ImageRequest {
        val prompts = mutableListOf(Text2ImageRequest.TextPrompt(input.textPrompt, 1f))
        if (input.negativeTextPrompt.isNotEmpty()) {
            prompts.add(Text2ImageRequest.TextPrompt(input.negativeTextPrompt, -1f))
        }
        return Text2ImageRequest(
            prompts,
            input.cfgScale,
            input.outputHeight,
            input.outputWidth,
            input.samples,
            input.steps
        )
    }
}
