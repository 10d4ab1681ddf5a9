/*
 * Sealed set of ad lifecycle states, two of which carry a reward flag or an error code.
 */
package com.ixlevia.telmelix.ads

sealed interface AdState {
    object Loading : AdState
    object Loaded : AdState
    class Rewarded(val isRewardEarned: Boolean) : AdState
    object Opened : AdState
    object Closed : AdState
    class Failed(private val errorCode: Int) : AdState
}
