/*
 * Runtime-generated ids that mark the shadow blur and opacity items and their scroll bars.
 */
package com.ixlevia.telmelix.visual.fragment

import android.view.View

object ShadowViewIds {
    val blurId: Int = View.generateViewId()
    val opacityId: Int = View.generateViewId()
}
