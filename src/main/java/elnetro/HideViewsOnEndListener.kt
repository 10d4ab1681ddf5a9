/*
 * Animator listener that hides the companion handler's sticky layout, web view and close button
 * once an animation ends; start, cancel and repeat do nothing.
 */
package elnetro

import android.animation.Animator
import android.view.View

class HideViewsOnEndListener(private val ownerHandler: CompanionHandler) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        ownerHandler.stickyLayout?.visibility = View.INVISIBLE
        ownerHandler.webView?.visibility = View.INVISIBLE
        // INVISIBLE keeps the views' layout space, so surrounding content does not shift.
        ownerHandler.closeButton.visibility = View.INVISIBLE
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
