package app.effects2

/**
 * Entity representing a recently applied video effect.
 */
data class RecentVideoEffectEntity(
        val videoEffectId: Int,
        val timestamp: Long
)
