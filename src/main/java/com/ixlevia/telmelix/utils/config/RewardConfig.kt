package com.ixlevia.telmelix.utils.config

/**
 * The remote config's "reward_config": how many uses a watched rewarded ad gives.
 */
data class RewardConfig(
    val count: Int = 0
)
