package com.ixlevia.telmelix.utils

import android.view.View
import android.view.ViewTreeObserver

object ViewLayoutCallbacks {

    /**
     * Schedules [callback] to run once, on the first global layout pass in which the [view]
     * has a non-zero width.
     */
    @JvmStatic
    fun runOnceWidthReady(view: View, callback: Runnable) {
        val observer = view.viewTreeObserver
        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // the width check prevents invoking callback in cases
                // when onGlobalLayout is called before the view is measured
                if (view.width != 0) {
                    callback.run()
                    // The observer captured at registration may no longer be alive. In that case
                    // removal goes through the view's current observer.
                    if (observer.isAlive) {
                        observer.removeOnGlobalLayoutListener(this)
                    } else {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            }
        })
    }

    /**
     * Schedules the given [callback] to be executed once the [view] has been laid out at
     * least once and is currently not flagged as "layout requested". If the view is already
     * laid out, the [callback] will run [Runnable.run] immediately.
     */
    @JvmStatic
    fun runWhenLaidOut(view: View, callback: Runnable) {
        // A pending layout request means sizes may still change, so the callback waits for that
        // pass.
        if (view.isLaidOut && !view.isLayoutRequested) {
            callback.run()
            return
        }
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Removed before the callback runs, so it fires once even if the callback triggers
                // another layout.
                v.removeOnLayoutChangeListener(this)
                callback.run()
            }
        })
    }
}
