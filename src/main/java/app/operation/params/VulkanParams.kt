package app.operation.params

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.utils.stats.StatsReporter

/**
 * Always returns one map, whatever the operation holds. Its only value is
 * StatsReporter.cachedTestId converted to a string.
 */
class VulkanParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> =
        listOf(
            mapOf("isVulkanSupported" to StatsReporter.cachedTestId.toString())
        )
}
