/*
 * Progress states: idle, running, or finished with or without saving.
 */
package com.ixlevia.telmelix.visual.viewmodel.blur_background

enum class BlurBackgroundState {
    IDLE, IN_PROGRESS, FINISH_CHANGE_SAVED, FINISH_NOTHING_TO_SAVE
}
