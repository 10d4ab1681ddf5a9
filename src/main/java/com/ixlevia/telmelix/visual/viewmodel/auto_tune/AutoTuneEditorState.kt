/*
 * Sealed, Serializable editor states: three singleton objects and one Error case, so a when over
 * them can be exhaustive.
 */
package com.ixlevia.telmelix.visual.viewmodel.auto_tune

import com.ixlevia.telmelix.utils.ErrorReason
import java.io.Serializable

sealed class AutoTuneEditorState : Serializable {
    data object Idle : AutoTuneEditorState()
    data object FinishChangesSaved : AutoTuneEditorState()
    data object FinishNothingToSave : AutoTuneEditorState()
    /**
     * Only errorReason is required; throwable and extras default to null and an empty map.
     */
    data class Error(
        val errorReason: ErrorReason,
        val throwable: Throwable? = null,
        val extras: Map<String, String> = emptyMap()
    ) : AutoTuneEditorState()
}
