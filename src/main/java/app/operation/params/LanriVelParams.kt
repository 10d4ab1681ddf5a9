/*
 * Reports which object-removal result was picked. It builds one map from the cookie's selected
 * position and its results list, or returns an empty list for other cookies.
 */
package app.operation.params

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookie.LanriVelCookie

class LanriVelParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val cookie = operation.cookie() as? LanriVelCookie ?: return emptyList()
        // The position is used directly as an index into resultsList and is also reported as
        // selectedResultIndex.
        val p = cookie.selectedPosition

        return listOf(
            mapOf(
                "selectedIndex" to cookie.resultsList[p].selectedIndex.toString(),
                "selectedResultIndex" to p.toString(),
                "resultsCount" to cookie.resultsList.size.toString()
            )
        )
    }
}
