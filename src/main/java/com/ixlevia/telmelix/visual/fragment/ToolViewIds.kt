/*
 * Holds five view ids, each generated once at runtime so none clashes with resource ids.
 */
package com.ixlevia.telmelix.visual.fragment

import android.view.View

object ToolViewIds {
    val firstId: Int = View.generateViewId()
    val secondId: Int = View.generateViewId()
    val thirdId: Int = View.generateViewId()
    val fourthId: Int = View.generateViewId()
    val fifthId: Int = View.generateViewId()
}
