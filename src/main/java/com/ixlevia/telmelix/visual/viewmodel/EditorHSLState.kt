package com.ixlevia.telmelix.visual.viewmodel

/**
 * The HSL screen's work state: idle, saving, or done, with the change saved or with nothing to
 * save.
 */
enum class EditorHSLState {
    IDLE, WORKING, FINISH_CHANGE_SAVED, FINISH_NOTHING_TO_SAVE
}
