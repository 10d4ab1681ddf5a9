/*
 * Reports the color-splash filter id as a single parameter map; a cookie of any other type yields
 * an empty list.
 */
package app.operation.params

import com.ixlevia.colorsplash.components.ColorSplashCookie
import com.ixlevia.telmelix.data.Operation

class ColorSplashParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val cookie = operation.cookie() as? ColorSplashCookie ?: return emptyList()

        return listOf(mapOf("cs_filter_id" to cookie.filterId.toString()))
    }
}
