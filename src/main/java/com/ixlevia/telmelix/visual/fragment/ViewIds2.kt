/*
 * Holds two view ids, each generated once when the object is first accessed.
 */
package com.ixlevia.telmelix.visual.fragment

import android.view.View

object ViewIds2 {
    val FIRST_ID = View.generateViewId()
    val SECOND_ID = View.generateViewId()
}
