/*
 * Watches one activity for screenshots and, for each one, writes a debug log line and an
 * onScreenshot analytics event carrying the activity's class simple name. Calls to startDetecting
 * should be paired with stopDetecting. The single callback instance is kept in a field so that
 * unregistering removes exactly the callback that was registered.
 */
package com.ixlevia.telmelix.visual.fragment.subscription

import android.app.Activity
import com.ixlevia.telmelix.core.AppCore
import logging.Logger2

class ScreenshotDetector(private val activity: Activity) {
    private val screenCaptureCallback = Activity.ScreenCaptureCallback {
        reportScreenshot(activity)
    }

    /**
     * Начинает отслеживание снимков экрана.
     */
    fun startDetecting() {
        // The callback runs on the activity's main executor, so reportScreenshot always runs on
        // the main thread.
        activity.registerScreenCaptureCallback(activity.mainExecutor, screenCaptureCallback)
    }

    /**
     * Останавливает отслеживание снимков экрана.
     */
    fun stopDetecting() {
        activity.unregisterScreenCaptureCallback(screenCaptureCallback)
    }

    private companion object {
        private fun reportScreenshot(activity: Activity) {
            val message = "Screenshot detected in ${activity.javaClass.simpleName}"
            Logger2.tag("ScreenshotDetector").debug(message)

            AppCore.logEventWithArgs("onScreenshot", mapOf("screen_name" to activity.javaClass.simpleName))
        }
    }
}
