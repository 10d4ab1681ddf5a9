/*
 * Names the states of pip effects work, from idle through finish.
 */
package com.ixlevia.telmelix.visual.viewmodel

enum class PipEffectsViewModelState {
    IDLE, WORKING, SAVE, SHOW_PURCHASE_DIALOG, ASK_TO_SAVE_OR_FINISH, FINISH_NOTHING_TO_SAVE
}
