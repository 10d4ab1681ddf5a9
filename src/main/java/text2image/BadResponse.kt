/*
 * Holds the id, name and message of an error response, mapped from those keys. Equality compares
 * all three values.
 */
package text2image

import com.google.gson.annotations.SerializedName as KeyAlias

class BadResponse {

    @KeyAlias("id")
    private var responseId: String? = null

    @KeyAlias("name")
    private var responseName: String? = null

    @KeyAlias("message")
    private var responseMessage: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BadResponse) return false

        if (responseId != other.responseId) return false
        if (responseName != other.responseName) return false
        if (responseMessage != other.responseMessage) return false

        return true
    }

    /**
     * In Kotlin, hashCode on a null String gives 0, so absent fields add nothing. Equal objects
     * hash alike because both methods use the same three fields.
     */
    override fun hashCode(): Int {
        var result = responseId.hashCode()
        result = 31 * result + responseName.hashCode()
        result = 31 * result + responseMessage.hashCode()
        return result
    }

    override fun toString(): String {
        return "BadResponse(id=$responseId, name=$responseName, message=$responseMessage)"
    }
}
