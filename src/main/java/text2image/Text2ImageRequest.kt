/*
 * Request body for text-to-image generation. The constructor copies the prompts, output size,
 * sample count and step count into private fields, which are serialized under the key aliases.
 * equals, hashCode and toString all cover the five fields.
 */
package text2image

import com.google.gson.annotations.SerializedName as KeyAlias

class Text2ImageRequest(
    textPromptList: List<TextPrompt>,
    outputWidth: Int,
    outputHeight: Int,
    samples: Int,
    steps: Int,
) {

    @KeyAlias("text_prompts")
    private val textPrompts: List<TextPrompt> = textPromptList

    @KeyAlias("width")
    private val width: Int = outputWidth

    @KeyAlias("height")
    private val height: Int = outputHeight

    @KeyAlias("samples")
    private val samples: Int = samples

    @KeyAlias("steps")
    private val steps: Int = steps

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Text2ImageRequest) return false

        if (textPrompts != other.textPrompts) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (samples != other.samples) return false
        if (steps != other.steps) return false

        return true
    }

    /**
     * Folds in each field as 31 * result + value. For example, an empty prompt list (hash 1) with
     * width 512, height 512, samples 1 and steps 30 gives 543, 17345, 537696 and then 16668606.
     */
    override fun hashCode(): Int {
        var result = textPrompts.hashCode()
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + samples
        result = 31 * result + steps
        return result
    }

    override fun toString(): String {
        return "SAIText2ImageRequest(textPromptList=$textPrompts, " +
                "outputWidth=$width, " +
                "outputHeight=$height, " +
                "samples=$samples, " +
                "steps=$steps)"
    }
}
