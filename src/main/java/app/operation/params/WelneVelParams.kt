/*
 * Reports the chosen style id in one map, or an empty list for any other cookie.
 */
package app.operation.params

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookie.WelneVelCookies

class WelneVelParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> = (operation.cookie() as? WelneVelCookies)?.let {
        listOf(mapOf("id" to it.style.id.toString()))
    } ?: emptyList()
}
