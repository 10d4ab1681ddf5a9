package com.ixlevia.telmelix.utils.stats

import com.ixlevia.telmelix.core.AppCore

/**
 * Reports content usage: which items of a content type (and of which pack, -1 for none) were used.
 */
object ContentStatsHandler {
    @JvmStatic
    fun send(contentType: Int, packId: Int, items: IntArray) {
        AppCore.logEventWithArgs("content_stats", mapOf(
            "type" to contentType.toString(),
            "pack" to packId.toString(),
            "items" to items.joinToString(",")))
    }
}
