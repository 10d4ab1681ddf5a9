/*
 * Sets or clears FLAG_SECURE on a window, which blocks screenshots and screen recording while set;
 * a null window is ignored.
 */
package com.ixlevia.telmelix.visual.fragment.subscription

import android.view.Window
import android.view.WindowManager

object ScreenOnHelper {
    /**
     * Включает FLAG_SECURE, запрещая снимки и запись экрана.
     */
    fun enableKeepScreenOn(window: Window?) {
        // Passing FLAG_SECURE as both value and mask changes only that bit and leaves the window's
        // other flags untouched.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    /**
     * Снимает FLAG_SECURE.
     */
    fun disableKeepScreenOn(window: Window?) {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
