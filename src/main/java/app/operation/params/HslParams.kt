/*
 * Reports hue, saturation and temperature from a mask cookie's float attributes, and adds color
 * statistics when the cookie has them set.
 */
package app.operation.params

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie

class HslParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val maskCookie = operation.cookie() as? MaskAlgorithmCookie ?: return emptyList()

        return listOf(mutableMapOf<String, String>().apply {
            // Attrs that are not floats skip the three values, but the map is still returned; a
            // float array must have at least three entries.
            val attrs = maskCookie.attrs as? FloatArray
            if (attrs != null) {
                put("hue", attrs[0].toString())
                put("saturation", attrs[1].toString())
                put("temperature", attrs[2].toString())
            }
            if (maskCookie.isColorStatSet) {
                maskCookie.setColorsStatToHashmap(this)
            }
        })
    }
}
