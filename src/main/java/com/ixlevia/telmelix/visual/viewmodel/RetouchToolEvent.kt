/*
 * Outcomes a retouch tool reports to its screen: finishing, with or without saving changes, or an
 * error.
 */
package com.ixlevia.telmelix.visual.viewmodel

import com.ixlevia.telmelix.utils.ErrorReason

sealed class RetouchToolEvent {
    object Finish : RetouchToolEvent()
    object FinishSaveChanges : RetouchToolEvent()
    /**
     * The error carries a reason, an optional cause and string extras.
     */
    data class Error(val errorReason: ErrorReason, val throwable: Throwable?, val extras: Map<String, String>) : RetouchToolEvent()
}
