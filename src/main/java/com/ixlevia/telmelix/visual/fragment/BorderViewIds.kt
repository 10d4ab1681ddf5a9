/*
 * Holds two view ids generated once at runtime that do not clash with resource ids.
 */
package com.ixlevia.telmelix.visual.fragment

import android.view.View

object BorderViewIds {

    val firstId: Int = View.generateViewId()
    val secondId: Int = View.generateViewId()
}
