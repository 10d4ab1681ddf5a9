package com.ixlevia.telmelix.utils

import android.content.Intent

/**
 * A navigation that a view model asks its screen to make: start [intent], closing the screen when
 * [finishCurrent]. Each event made is noted in a history (its action or target, and its extras'
 * keys), which the debug screen shows and clears.
 */
class NavigationEvent(val intent: Intent, val finishCurrent: Boolean) {

    init {
        synchronized(history) {
            history.add((intent.action ?: intent.component?.className ?: "") + " " + (intent.extras?.keySet() ?: emptySet<String>()))
        }
    }

    companion object {
        private val history = ArrayList<String>()

        /** The events made since the last clear, one a line, oldest first. */
        @JvmStatic
        fun getHistory(): String = synchronized(history) { history.joinToString("\n") }

        @JvmStatic
        fun clearHistory() = synchronized(history) { history.clear() }
    }
}
