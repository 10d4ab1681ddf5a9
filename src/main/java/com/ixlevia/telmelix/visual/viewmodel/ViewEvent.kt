/*
 * Marker type for one-off view actions: four stateless objects and a preset selection that carries
 * the preset name.
 */
package com.ixlevia.telmelix.visual.viewmodel

interface ViewEvent {

    object CancelEvent : ViewEvent
    object UndoEvent : ViewEvent
    object ResetEvent : ViewEvent
    object RedoEvent : ViewEvent

    class PresetSelectedEvent(val presetName: String) : ViewEvent
}
