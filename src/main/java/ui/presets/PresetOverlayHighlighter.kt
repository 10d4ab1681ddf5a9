/*
 * Highlights one preset overlay at a time among views more than 50 percent visible. Each animator
 * tick stores a phase scale, then the base class calls onVisibleViewsChanged, which rebuilds the
 * contentful list, picks the current view when a pick is due and pushes scales to it while
 * resetting other visible overlays. A cycle ending without user selection makes the next tick
 * advance in on-screen order; a user selection restarts the cycle at once.
 */
package ui.presets

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.visual.components.presets.PresetOverlayImageView
import java.util.Comparator

class PresetOverlayHighlighter(rootContainer: View, isPaused: Boolean)
    : ViewVisibilityTracker(rootContainer, 50, isPaused) {
    private var currentView: PresetOverlayImageView? = null
    private var pendingView: PresetOverlayImageView? = null
    private val showAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
    private val hideAnimator: ValueAnimator = ValueAnimator.ofFloat(1f, 0f)
    private var showScale: Float = 1f
    private var hideScale: Float = 1f
    override val comparator: Comparator<View> = PresetViewComparator()
    private val highlightedViews = arrayListOf<View>()
    private var userSelected = false
    private var autoSelectPending = true

    override fun onAnimationEnd(animation: Animator) {
        // Called when the set ends or is cancelled; without a user selection the next tick picks a
        // new view, otherwise the chosen one stays highlighted.
        autoSelectPending = !userSelected
    }

    override fun onVisibleViewsChanged(visibleViews: List<View>) {

        with(highlightedViews) {
            clear()
            for (view in visibleViews)
                if (view is PresetOverlayImageView && view.hasContent()) {
                    add(view)
                }
        }
        if (autoSelectPending) {

            // A pending view that differs from the current one wins if it still has content;
            // otherwise the search starts after it, and since it isn't in the list that lands on
            // the first view.
            currentView = if (pendingView != null && pendingView != currentView)
                if (pendingView?.hasContent() == true)
                    pendingView
                else
                    findNextView(highlightedViews, pendingView)
            else
                findNextView(highlightedViews, currentView)
            pendingView = null
            autoSelectPending = false
        }
        for (view1 in visibleViews)
            if (view1 is PresetOverlayImageView) {
                if (view1 == currentView)
                    view1.updateOverlay(showScale, hideScale)
                else
                    view1.updateOverlay(1f, 1f)
            }
    }

    /**
     * Cycles the list: with [A, B, C], last B gives C, last C or a view not in the list gives A,
     * and an empty list gives null; callers pass highlightedViews, which holds only
     * PresetOverlayImageView, so the casts hold.
     */
    private fun findNextView(
        visibleViews: List<View>, lastPeakedView: PresetOverlayImageView?
    ): PresetOverlayImageView? {
        val peakedViewIndex = visibleViews.indexOf<View?>(lastPeakedView)
        return (if (visibleViews.isEmpty()) null
        else if (peakedViewIndex == -1 || peakedViewIndex == visibleViews.size - 1)
            visibleViews[0] as PresetOverlayImageView
        else
            visibleViews[peakedViewIndex + 1] as PresetOverlayImageView)
    }

    override fun resetState() {
        userSelected = false
    }

    override fun removeView(view: View) {
        super.removeView(view)
        if (currentView == view) {
            currentView = null
        }
        if (pendingView == view) {
            pendingView = null
        }
    }

    override fun setPendingView(view: View) {
        // Takes effect only at the next auto-pick, once a cycle end or user selection sets
        // autoSelectPending.
        pendingView = view as PresetOverlayImageView
    }

    override fun onAnimatorTick(animator: ValueAnimator) {
        // Each animator stores its own phase's scale and resets the other to 1, so the current
        // view sees one changing value at a time.
        if (animator == showAnimator) {
            showScale = animator.animatedValue as Float
            hideScale = 1f
        } else if (animator == hideAnimator) {
            showScale = 1f
            hideScale = animator.animatedValue as Float
        }
    }

    override fun onViewVisibilityChanged(view: View, visible: Boolean) {
        if (!visible) {
            (view as PresetOverlayImageView).updateOverlay(1f, 1f)
        }
    }

    override fun onViewSelected(view: View) {
        // Cancelling fires onAnimationEnd, so the flags are set after it to keep that callback
        // from overwriting them; the startDelay of 0 also stays for later restarts by the base
        // tracker.
        animatorSet.cancel()
        pendingView = view as PresetOverlayImageView
        autoSelectPending = true
        userSelected = true
        animatorSet.startDelay = 0
        animatorSet.start()
    }

    private inner class PresetViewComparator : Comparator<View> {
        /**
         * Read once at construction; in RTL layouts views on the same row sort right to left.
         */
        private val reverseOrder: Boolean = ResourceUtils.isRtlLayout()
        private val firstLocation = intArrayOf(0, 0)
        private val secondLocation = intArrayOf(0, 0)

        override fun compare(view1: View, view2: View): Int {
            view1.getLocationInWindow(firstLocation)
            view2.getLocationInWindow(secondLocation)
            val top1 = firstLocation.getTop()
            val top2 = secondLocation.getTop()
            // Orders by window top first, so rows sort top to bottom; for tops 100 and 40 the
            // second view comes first.
            if (top1 > top2) {
                return 1
            } else if (top1 < top2) {
                return -1
            }

            val left1 = firstLocation.getLeft()
            val left2 = secondLocation.getLeft()
            if (left1 > left2) {
                return if (reverseOrder) -1 else 1
            } else if (left1 < left2) {
                return if (reverseOrder) 1 else -1
            }
            return 0
        }
    }

    /**
     * Per AnimatorSet.Builder, show plays after both a 200 ms delay and hideAnimator, so the 600
     * ms hide runs first and the 1000 ms show follows; the 200 ms startDelay holds only until
     * onViewSelected sets 0.
     */
    init {
        showAnimator.duration = 1000
        showAnimator.addUpdateListener(this)
        hideAnimator.duration = 600
        hideAnimator.addUpdateListener(this)
        with(animatorSet) {
            startDelay = 200
            play(showAnimator).after(200.toLong()).after(hideAnimator)
        }
    }
}
