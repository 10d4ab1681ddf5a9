package com.ixlevia.telmelix.visual.fragment

import android.view.View

/**
 * Holds two view ids generated once at class initialization
 */
object GeneratedIdPair {
    /**
     * Both ids come from the same generator, so they differ from each other.
     */
    val firstId = View.generateViewId()
    val secondId = View.generateViewId()
}
