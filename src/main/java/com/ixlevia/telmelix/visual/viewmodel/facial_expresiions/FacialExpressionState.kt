/*
 * Facial expression states are the Idle, Ready, Processing and Cancelled singletons, plus a sealed
 * Finished group.
 */
package com.ixlevia.telmelix.visual.viewmodel.facial_expresiions

sealed class FacialExpressionState {
    object Idle : FacialExpressionState()
    object Ready : FacialExpressionState()
    object Processing : FacialExpressionState()
    /**
     * Because Finished is sealed, a when over it can cover Failed, Saved and NothingToSave
     * exhaustively.
     */
    sealed class Finished: FacialExpressionState() {
        /**
         * Failed is a plain class, not a data class, so two instances are equal only if they are
         * the same object.
         */
        class Failed(
            val throwable: Throwable,
            val extras: Map<String, String>
        ) : Finished()
        object Saved: Finished()
        object NothingToSave: Finished()
    }

    object Cancelled : FacialExpressionState()
}
