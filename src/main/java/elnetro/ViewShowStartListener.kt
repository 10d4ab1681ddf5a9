/*
 * Sets the companion handler's sticky layout, web view and close button to VISIBLE when an
 * animation starts, so they are shown for its whole run; the end, cancel and repeat callbacks are
 * empty.
 */
package elnetro

import android.animation.Animator
import android.view.View

class ViewShowStartListener(private val ownerHandler: CompanionHandler) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        ownerHandler.stickyLayout?.visibility = View.VISIBLE
        ownerHandler.webView?.visibility = View.VISIBLE
        ownerHandler.closeButton.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
