/*
 * Tag entry for pixabay categories. It is compared by value, so entries with equal name and desc
 * match in sets and maps.
 */
package app.obvelio.config

import com.google.gson.annotations.SerializedName as KeyAlias

class TagSource {

    @KeyAlias("name")
    val name: String = ""

    @KeyAlias("desc")
    val desc: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TagSource) return false

        if (name != other.name) return false
        if (desc != other.desc) return false

        return true
    }

    /**
     * The hash is 31 times name's hash plus desc's hash, where a null desc counts as 0, which
     * keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (desc?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ObveLioRemoteTag(name=$name, desc=$desc)"
    }
}
