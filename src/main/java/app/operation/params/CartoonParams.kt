/*
 * Reports the chosen cartoon style id as one parameter map, or nothing when the operation's cookie
 * is not a cartoon cookie.
 */
package app.operation.params

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookie.CartoonToolCookies

class CartoonParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val cookies = operation.cookie() as? CartoonToolCookies ?: return emptyList()
        return listOf(mapOf("id" to cookies.style.id.toString()))
    }
}
