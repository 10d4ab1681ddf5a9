package com.ixlevia.telmelix.utils

import android.os.SystemClock
import android.view.View

/**
 * Like setOnClickListener, but a click is passed on only if at least [debounceTime] ms have
 * passed since the last one passed on, so a double tap does not act twice.
 */
fun View.setDebouncedOnClickListener(debounceTime: Long = 1_000L, onClick: (View) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime == 0L || now - lastClickTime >= debounceTime) {
            lastClickTime = now
            onClick(view)
        }
    }
}
