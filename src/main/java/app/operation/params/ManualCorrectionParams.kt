/*
 * Finds the manual-correction tool used most often in a cookie's history and reports its operation
 * id in one parameter map.
 */
package app.operation.params

import com.ixlevia.colorsplash.components.ManualCorrectionCookie
import com.ixlevia.colorsplash.components.ManualCorrectionPath
import com.ixlevia.telmelix.data.Operation

class ManualCorrectionParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val manualCorrectionCookie = operation.cookie() as? ManualCorrectionCookie ?: return emptyList()

        return listOf(mutableMapOf<String, String>().apply {
            manualCorrectionCookie.history?.let { history ->
                if (history.size > 1) {
                    val tools = mutableMapOf<String, Int>()
                    history.forEach {
                        // Entries that are not correction paths are ignored, and counts are keyed
                        // by the operation id as a string.
                        if (it is ManualCorrectionPath) {
                            val operationId = it.operationId.toString()
                            tools[operationId]?.let { count ->
                                tools[operationId] = count + 1
                            } ?: run {
                                tools[operationId] = 1
                            }
                        }
                    }
                    // On a tie, maxByOrNull keeps the first key in insertion order. For history ids 3,
                    // 5, 3, 5 the result is "3".
                    val mostUsedTool: String = tools.maxByOrNull { tool -> tool.value }?.key ?: return@let
                    put("most_used_operation", mostUsedTool)
                }
            }
        })
    }
}
