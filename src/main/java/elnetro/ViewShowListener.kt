/*
 * Makes the companion handler's sticky layout, web view and close button visible as soon as an
 * animation starts, so they show while it runs; other callbacks do nothing.
 */
package elnetro

import android.animation.Animator
import android.view.View

class ViewShowListener(private val ownerHandler: CompanionHandler) : Animator.AnimatorListener {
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
