/*
 * Editor phases: idle, working, or finished with or without a saved change.
 */
package com.ixlevia.telmelix.visual.viewmodel

enum class EditorHSTState {
  IDLE, WORKING, FINISH_CHANGE_SAVED, FINISH_NOTHING_TO_SAVE
}
