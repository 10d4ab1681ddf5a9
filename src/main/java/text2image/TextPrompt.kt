/*
 * One weighted prompt for text-to-image requests, serialized as text and weight. The weight
 * defaults to 1, and both fields take part in equality and hashing.
 */
package text2image

import com.google.gson.annotations.SerializedName as KeyAlias

class TextPrompt(
    @KeyAlias("text")
    private val text: String,
    @KeyAlias("weight")
    private val weight: Float = 1f,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextPrompt) return false

        if (text != other.text) return false
        // Compares through compareTo, so equality rests on the same float value that hashCode
        // uses.
        if (weight.compareTo(other.weight) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + weight.hashCode()
        return result
    }

    override fun toString(): String {
        return "TextPrompt(text=$text, weight=$weight)"
    }
}
