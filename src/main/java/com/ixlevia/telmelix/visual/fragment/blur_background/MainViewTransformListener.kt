package com.ixlevia.telmelix.visual.fragment.blur_background

import androidx.fragment.app.Fragment
import com.ixlevia.telmelix.visual.components.BlurBackgroundMainView

/**
 * Hears the end of each pan or zoom of the blur preview: while the fragment still shows it, the
 * view is drawn again at its new place.
 */
class MainViewTransformListener(
    private val view: BlurBackgroundMainView,
    private val fragment: Fragment
) : BlurBackgroundMainView.OnTransformChangedListener {
    override fun onTransformChanged() {
        if (fragment.view != null) view.invalidate()
    }
}
