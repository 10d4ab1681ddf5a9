/*
 * Turns preset and history actions into events on presetEvents. Each method sets its event and
 * then immediately sets CancelEvent. Active observers see both values, while an observer that
 * subscribes later only gets CancelEvent and does not replay the action.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TextEditorViewModel2 : ViewModel() {
    /**
     * Starts at CancelEvent, which is the resting value between actions.
     */
    val presetEvents = MutableLiveData<ViewEvent?>(ViewEvent.CancelEvent)
    fun undo() {
        presetEvents.value = ViewEvent.ResetEvent
        presetEvents.value = ViewEvent.CancelEvent
    }

    fun redo() {
        presetEvents.value = ViewEvent.UndoEvent
        presetEvents.value = ViewEvent.CancelEvent
    }

    fun savePreset(presetName: String) {
        presetEvents.value = ViewEvent.PresetSelectedEvent(presetName)
        presetEvents.value = ViewEvent.CancelEvent
    }

    fun deletePreset() {
        presetEvents.value = ViewEvent.RedoEvent
        presetEvents.value = ViewEvent.CancelEvent
    }
}
