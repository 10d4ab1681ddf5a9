/*
 * Holds a key and a url string; equality and hashCode use both, and toString prints both.
 */
package app.model

class PreviewModel(val key: String, val url: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PreviewModel) return false

        if (key != other.key) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        // Combining with the multiplier 31 makes order matter, so swapping key and url changes the
        // hash.
        var result = key.hashCode()
        result = 31 * result + url.hashCode()
        return result
    }

    override fun toString(): String {
        return "PreviewModel(key=$key, url=$url)"
    }
}
