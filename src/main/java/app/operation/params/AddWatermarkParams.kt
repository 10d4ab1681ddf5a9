package app.operation.params

import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.WatermarkCookies

/**
 * Reports only the watermark id. Other cookie types give an empty list.
 */
class AddWatermarkParams(private val operation: Operation) : ParamsProvider {
    override fun get(): List<Map<String, String>> {
        val cookies = operation.cookie() as? WatermarkCookies ?: return emptyList()

        return listOf(mapOf("watermark_id" to cookies.id.toString()))
    }
}
