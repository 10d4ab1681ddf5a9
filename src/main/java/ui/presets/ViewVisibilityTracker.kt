/*
 * Tracks which added views are on screen by re-measuring them on every Choreographer frame while
 * any are tracked and tracking is not paused. A view is visible when shown and more than
 * minIntersectPercent of its area lies inside the area shared by rootContainer and its parent;
 * entering or leaving calls onViewVisibilityChanged, and any change re-sorts the list with the
 * subclass comparator. The shared AnimatorSet runs while something is visible and unpaused, and
 * each update of an animator registered with this listener passes the sorted list to
 * onVisibleViewsChanged.
 */
package ui.presets

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Paint.ANTI_ALIAS_FLAG
import android.graphics.Paint.Style
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.view.Choreographer
import android.view.Choreographer.FrameCallback
import android.view.View
import java.util.Collections

abstract class ViewVisibilityTracker(
    private val rootContainer: View,
    private val minIntersectPercent: Int,
    isPaused: Boolean
) : AnimatorUpdateListener, AnimatorListener {


    // When enabled, a debug overlay is drawn before every frame
    private var listenPreDraw: Boolean = false
    private var dirty: Boolean = false
    private var paused: Boolean = isPaused
    /**
     * Lazy, so the bitmap is created, at the root view's size at that moment, only on the first
     * debug draw.
     */
    private val debugDrawer: DebugDrawer by lazy { DebugDrawer() }

    private val choreographer: Choreographer = Choreographer.getInstance()
    private val rootRect = Rect()
    private val parentRect = Rect()
    private val viewRect = Rect()
    private val trackedViews = arrayListOf<View>()
    private val visibleViews = arrayListOf<View>()
    protected val animatorSet = AnimatorSet().apply {
        addListener(this@ViewVisibilityTracker)
    }

    /**
     * Reposting first keeps the loop running every frame; scheduleFrame stops it once no views are
     * tracked or tracking is paused.
     */
    private val frameCallback = FrameCallback {
        scheduleFrame()
        val view = rootContainer.parent as View
        measureRect(view, rootRect)
        measureRect(rootContainer, parentRect)
        // Rect.intersect narrows parentRect to the part of rootContainer inside its parent, so
        // each later test uses the clipped area; with no overlap it stays unchanged and returns
        // false.
        if (parentRect.intersect(rootRect)) {
            var reorder = false
            val iterator: Iterator<View> = trackedViews.iterator()
            while (iterator.hasNext()) {
                val view1 = iterator.next()
                measureRect(view1, viewRect)
                // Two tests: the clipped container's area must be at least minIntersectPercent of
                // the view's area, and the part of the view inside it, measured next, must exceed
                // that percent.
                if (view1.isShown() && viewRect.intersect(parentRect) && isIntersectingEnough(view1, parentRect)) {
                    // For a 200x100 view with 120x100 inside, 12000 / 20000 * 100 gives 60, which
                    // exceeds 50; exactly 50 would not.
                    val intersectAreaPercent = ((viewRect.width() * viewRect.height()).toFloat() / (view1.width * view1.height) * 100).toInt()
                    if (intersectAreaPercent > minIntersectPercent) {
                        if (!visibleViews.contains(view1)) {
                            visibleViews.add(view1)
                            onViewVisibilityChanged(view1, true)
                            reorder = true
                        }
                    } else
                        if (visibleViews.contains(view1)) {
                            visibleViews.remove(view1)
                            onViewVisibilityChanged(view1, false)
                            reorder = true
                        }
                } else if (visibleViews.contains(view1)) {
                    visibleViews.remove(view1)
                    onViewVisibilityChanged(view1, false)
                    reorder = true
                }
            }
            if (reorder) {
                // Sorting only on a change means views that move without entering or leaving keep
                // their old order; a null comparator leaves insertion order.
                comparator?.let { Collections.sort(visibleViews, it) }
            }
        } else {
            // With rootContainer wholly outside its parent, every visible view is reported hidden
            // before the list is cleared.
            for (view1 in visibleViews) {
                onViewVisibilityChanged(view1, false)
            }
            visibleViews.clear()
        }
        // The isStarted checks keep repeated frames from restarting a running set or ending an
        // idle one.
        if (visibleViews.size > 0 && !animatorSet.isStarted() && !paused)
            animatorSet.start()
        else if ((visibleViews.size == 0 || paused) && animatorSet.isStarted()) {
            animatorSet.end()
        }
    }

    init {
        if (listenPreDraw) {
            rootContainer.rootView.viewTreeObserver.addOnPreDrawListener { debugDrawer.draw(); true }
        }
    }

    /**
     * Orders the visible list after each change; null means no sorting.
     */
    protected abstract val comparator: Comparator<View>?

    open fun addView(view: View) {
        // Duplicates are ignored; the frame loop is kicked only when the first view arrives, since
        // it reposts itself while views remain.
        if (!trackedViews.contains(view)) {
            trackedViews.add(view)
            dirty = true
        }
        if (trackedViews.size == 1) {
            scheduleFrame()
        }
    }

    open fun removeView(view: View) {
        // Unlike a frame update, removal calls no onViewVisibilityChanged for a view that was
        // visible.
        trackedViews.remove(view)
        if (visibleViews.remove(view)) {
            dirty = true
        }
    }

    fun setPaused(paused: Boolean) {
        // Pausing ends the animation and, through scheduleFrame, stops the frame loop; unpausing
        // reposts the loop if views are tracked.
        this.paused = paused
        if (paused && animatorSet.isStarted()) {
            animatorSet.end()
        }
        scheduleFrame()
    }

    abstract fun resetState()

    abstract fun onAnimatorTick(animator: ValueAnimator)
    abstract fun onViewVisibilityChanged(view: View, visible: Boolean)

    /**
     * Receives the visible views on every animation update, sorted according to
     * the Comparator returned by [comparator].
     *
     * @param visibleViews List with visible views
     */
    abstract fun onVisibleViewsChanged(visibleViews: List<View>)

    abstract fun onViewSelected(view: View)
    abstract fun setPendingView(view: View)
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}

    /**
     * Final so each tick refreshes the subclass scale state before handing over the live sorted
     * list itself, not a copy.
     */
    final override fun onAnimationUpdate(animator: ValueAnimator) {
        onAnimatorTick(animator)
        onVisibleViewsChanged(visibleViews)
    }

    /**
     * Ratio of the rect's area to the view's full area as a whole percent, truncated: 4999 / 10000
     * gives 49.
     */
    private fun View.calculatePercent(rect: Rect): Int {
        return ((rect.width() * rect.height()).toFloat() / (width * height) * 100).toInt()
    }

    /**
     * Index 0 of a getLocationInWindow result is x, index 1 is y.
     */
    protected fun IntArray.getLeft(): Int {
        return this[0]
    }

    protected fun IntArray.getTop(): Int {
        return this[1]
    }

    private fun isIntersectingEnough(view: View, area: Rect): Boolean {
        val percent = view.calculatePercent(area)
        return percent >= minIntersectPercent
    }

    /**
     * Builds the view's bounds in window coordinates from its location and laid-out size,
     * allocating a fresh location array on each call.
     */
    private fun measureRect(view: View, rect: Rect) {
        val location = intArrayOf(0, 0)
        view.getLocationInWindow(location)
        rect.left = location.getLeft()
        rect.top = location.getTop()
        rect.right = rect.left + view.width
        rect.bottom = rect.top + view.height
    }

    private fun scheduleFrame() {
        // Removing before posting keeps at most one pending callback, whether called from the
        // frame itself, addView or setPaused.
        choreographer.removeFrameCallback(frameCallback)
        if (trackedViews.size > 0 && !paused) {
            choreographer.postFrameCallback(frameCallback)
        }
    }

    /**
     * Draws the measured rectangles and visibility figures into a bitmap shown as the root view's
     * foreground.
     */
    private inner class DebugDrawer {
        private val bitmap: Bitmap = Bitmap.createBitmap(rootContainer.rootView.width, rootContainer.rootView.height, Bitmap.Config.ARGB_8888)
        private val canvas: Canvas = Canvas(bitmap)
        private val redPaint: Paint = Paint(ANTI_ALIAS_FLAG).apply {
            style = Style.STROKE
            strokeWidth = 4f
            color = -0x10000 // red
        }

        private val greenPaint: Paint = Paint(ANTI_ALIAS_FLAG).apply {
            style = Style.STROKE
            strokeWidth = 4f
            color = -0xff0100 // green
        }

        private val bluePaint: Paint = Paint(ANTI_ALIAS_FLAG).apply {
            style = Style.STROKE
            strokeWidth = 6f
            color = -0xffff01 // blue
        }

        private val textPaint: Paint = Paint(ANTI_ALIAS_FLAG).apply {
            style = Style.FILL
            color = -0xff0100
            textSize = 30f
        }

        private val rootRect: Rect = Rect()
        private val parentRect: Rect = Rect()
        private val viewRect: Rect = Rect()
        private val itemRect: Rect = Rect()

        fun draw() {
            // The bitmap is installed as the foreground once and cleared on later draws before
            // being redrawn.
            if (rootContainer.rootView.foreground == null) {
                rootContainer.rootView.foreground = BitmapDrawable(bitmap)
            } else {
                bitmap.eraseColor(Color.TRANSPARENT)
            }
            measureRect(rootContainer.rootView, rootRect)
            canvas.drawRect(rootRect, bluePaint)
            measureRect(rootContainer.parent as View, parentRect)
            canvas.drawRect(parentRect, redPaint)
            measureRect(rootContainer, viewRect)
            canvas.drawRect(viewRect, redPaint)
            // Green marks the part of rootContainer inside its parent, which then clips each
            // tracked view's rect.
            if (viewRect.intersect(parentRect)) {
                canvas.drawRect(viewRect, greenPaint)
            }
            for (view in trackedViews) {
                measureRect(view, itemRect)
                canvas.drawRect(itemRect, redPaint)
                if (itemRect.intersect(viewRect) && view.isShown()) {
                    canvas.drawRect(itemRect, greenPaint)
                    val percent = ((itemRect.width() * itemRect.height()).toFloat() / (view.width * view.height) * 100).toInt()
                    // Uses the frame callback's strict threshold; the index is -1 while the view
                    // isn't yet in the visible list.
                    canvas.drawText(
                        percent.toString() + "%, " + if (percent > minIntersectPercent) "play " + visibleViews.indexOf(view) else "skip",
                        itemRect.left + 1 * textPaint.textSize, itemRect.top + 1 * textPaint.textSize, textPaint
                    )
                }
                canvas.drawText(
                    "Ai:" + trackedViews.indexOf(view) + " Vi:" + visibleViews.indexOf(view),
                    itemRect.left + 1 * textPaint.textSize, itemRect.top + 2 * textPaint.textSize, textPaint
                )
            }
            canvas.drawText(
                "Attached " + trackedViews.size + ", Visible " + visibleViews.size + ", Animation " + animatorSet.isRunning,
                parentRect.left + 1 * textPaint.textSize, parentRect.top + 1 * textPaint.textSize, textPaint
            )
            rootContainer.rootView.invalidate()
        }
    }
}
