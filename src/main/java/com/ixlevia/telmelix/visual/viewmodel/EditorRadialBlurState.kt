package com.ixlevia.telmelix.visual.viewmodel

/**
 * Radial blur progress: IDLE, WORKING while the preview or the save runs, then one FINISH outcome.
 */
enum class EditorRadialBlurState {
    IDLE, WORKING, FINISH_CHANGE_SAVED, FINISH_NOTHING_TO_SAVE
}
