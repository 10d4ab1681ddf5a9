/*
 * The outcomes an uncrop flow can report: five stateless singletons, plus Error, which carries a
 * reason, an optional throwable and string extras.
 */
package com.ixlevia.telmelix.visual.viewmodel.uncrop

import com.ixlevia.telmelix.utils.ErrorReason

sealed class UncropOutcome {
    object Ready : UncropOutcome()
    object Loading : UncropOutcome()
    object Completed : UncropOutcome()
    object Cancelled : UncropOutcome()
    object Dismissed : UncropOutcome()
    data class Error(
        val errorReason: ErrorReason,
        val throwable: Throwable?,
        val extras: Map<String, String>,
    ) : UncropOutcome()
}
