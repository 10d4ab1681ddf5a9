/*
 * Tracks blur save progress: idle, working, or finished with or without changes.
 */
package com.ixlevia.telmelix.visual.viewmodel

enum class EditorBlurState {
    IDLE, WORKING, FINISH_CHANGE_SAVED, FINISH_NOTHING_TO_SAVE
}
