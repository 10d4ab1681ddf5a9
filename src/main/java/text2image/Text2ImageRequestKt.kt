/*
 * Builds a request from the input, wrapping its single prompt at the default weight of 1.
 */
package text2image

import com.ixlevia.text2image.domain.model.Text2ImageInput

fun Text2ImageInput.toRequest(): Text2ImageRequest {
    return Text2ImageRequest(
        listOf(TextPrompt(textPrompt)),
        outputWidth,
        outputHeight,
        samples,
        steps,
    )
}
