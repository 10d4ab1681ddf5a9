/*
 * Reports which auto-tune adjustments were applied by reading the attributes nested inside a
 * mask-algorithm cookie, each written as "1" or "0".
 */
package app.operation.params

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookie.AutoTuneCookies
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie

class AutoTuneParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val maskCookie = operation.cookie() as? MaskAlgorithmCookie ?: return emptyList()
        // Both casts must succeed; a mask cookie whose attrs hold anything else gives an empty
        // list, not a map of zeros.
        val autoTuneCookie = maskCookie.attrs as? AutoTuneCookies ?: return emptyList()

        return listOf(
            mapOf(
                "lightning" to if (autoTuneCookie.lightning.apply) "1" else "0",
                "brightnessContrast" to if (autoTuneCookie.brightnessContrast.apply) "1" else "0",
            )
        )
    }
}
