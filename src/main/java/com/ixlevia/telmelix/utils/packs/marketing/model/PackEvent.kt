package com.ixlevia.telmelix.utils.packs.marketing.model

/**
 * A time-limited pack event of the pack-event editor: its name, start and end (ms since the epoch) and the ids of
 * the packs on sale. The store gives it its id when it is added.
 */
data class PackEvent(
    val name: String,
    val startTime: Long,
    val endTime: Long,
    val packIds: MutableSet<Int>,
    val id: Long = -1
)
