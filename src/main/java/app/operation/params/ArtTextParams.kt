/*
 * Turns an operation's art-text cookie into one parameter map holding its pack id, or an empty
 * list when the cookie is of another type.
 */
package app.operation.params

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookie.ArtTextCookies

class ArtTextParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val cookies = operation.cookie() as? ArtTextCookies ?: return emptyList()
        return listOf(
            mapOf(
                "art_text_id" to cookies.packId.toString()
            )
        )
    }
}
