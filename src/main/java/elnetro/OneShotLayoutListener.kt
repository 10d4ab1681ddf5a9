/*
 * On the first global layout, this listener unregisters itself from the host's anchor view tree
 * observer so it runs once, then calls positionAd on the host.
 */
package elnetro

import android.view.ViewTreeObserver

class OneShotLayoutListener(@JvmField val layoutHost: StickyAdHandler) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (layoutHost.anchorViewMirror != null && layoutHost.anchorViewMirror!!.viewTreeObserver !=
            null
        ) {
            layoutHost.anchorViewMirror?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        }
        layoutHost.positionAd()
    }
}
