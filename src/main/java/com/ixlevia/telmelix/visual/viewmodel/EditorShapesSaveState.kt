package com.ixlevia.telmelix.visual.viewmodel

/**
 * Shapes save progress: IDLE before saving, WORKING during, then one FINISH outcome.
 */
enum class EditorShapesSaveState {
    IDLE, WORKING, FINISH_CHANGE_SAVED, FINISH_NOTHING_TO_SAVE
}
