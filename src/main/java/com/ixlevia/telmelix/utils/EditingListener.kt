package com.ixlevia.telmelix.utils

/**
 * A host screen told when a panel starts and finishes editing; controls are off while it edits.
 */
interface EditingListener {
    fun onEditingStarted()

    fun onEditingFinished()

    fun setControlsEnabled(enabled: Boolean) {
        if (enabled) onEditingFinished() else onEditingStarted()
    }
}
