/*
 * One generated image from a text-to-image response, holding base64 image data, its seed and a
 * private finish reason. Setters are private, and equality covers all three values.
 */
package text2image

import com.ixlevia.ai.colorize.constants.ColorizeStringConstants
import com.google.gson.annotations.SerializedName as KeyAlias

class Text2ImageResult {

    /**
     * base64 encoded image
     */
    @KeyAlias("base64")
    var base64: String? = null
        private set

    /**
     * seed associated with this image
     */
    @KeyAlias("seed")
    var seed: String? = null
        private set

    @KeyAlias("finishReason")
    private var finishReason: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Text2ImageResult) return false

        if (base64 != other.base64) return false
        if (seed != other.seed) return false
        if (finishReason != other.finishReason) return false

        return true
    }

    /**
     * Null fields hash to 0, so a result with every field null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = base64.hashCode()
        result = 31 * result + seed.hashCode()
        result = 31 * result + finishReason.hashCode()
        return result
    }

    /**
     * The finish reason comes after the seed, joined by ColorizeStringConstants.finishReasonSuffix
     * (", finishReason=").
     */
    override fun toString(): String {
        return "SAIText2ImageImage(base64=$base64, seed=$seed${ColorizeStringConstants.finishReasonSuffix}$finishReason)"
    }
}
