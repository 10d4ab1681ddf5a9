/*
 * Tracks which attached child views are visible enough inside a container and drives a shared
 * AnimatorSet while any are. attachView starts a Choreographer loop that re-posts itself every
 * frame while views are attached and tracking is not paused. Each frame measures the parent, the
 * container and every child in window coordinates, updates visibleViews and reports each change to
 * onViewVisibilityChanged. The animator set runs only while some view is visible and tracking is
 * unpaused. Subclasses fill the set through getAnimatorSet, and each update is forwarded as
 * onAnimatorValueUpdate followed by onVisibleViewsChanged.
 */
package com.ixlevia.telmelix.visual.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.view.Choreographer
import android.view.View

abstract class ViewsGroupAnimator(private val rootContainer: View, private var minIntersectPercent: Int, private var isPaused: Boolean) :
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    // Set to true to draw the tracked areas on top of the root view
    private var debugMode = false
    /**
     * Lazy, so the window-sized bitmap is only allocated once debug drawing actually runs.
     */
    private val debugDrawer by lazy { DebugDrawer() }
    private var dirty = false

    /**
     * Choreographer.getInstance ties this to the constructing thread's looper, so the animator
     * must be built on a looper thread.
     */
    private val choreographer = Choreographer.getInstance()

    /**
     * These rects are reused every frame to avoid allocation. Rect.intersect overwrites them, so
     * each one is re-measured before use.
     */
    private val parentRect = Rect()
    private val rootRect = Rect()
    private val itemRect = Rect()
    /**
     * attachedViews holds every tracked view. visibleViews is the subset currently past the
     * threshold, kept in comparator order when a comparator is given.
     */
    private val attachedViews = mutableListOf<View>()
    private val visibleViews = mutableListOf<View>()
    private val animatorSet = AnimatorSet().apply { addListener(this@ViewsGroupAnimator) }

    init {
        // The pre-draw listener is only registered if debugMode is already true at construction
        // time.
        if (debugMode) {
            rootContainer.rootView.viewTreeObserver.addOnPreDrawListener {
                debugDrawer.draw()
                true
            }
        }
    }

    protected fun getLocationX(loc: IntArray) = loc[0]

    protected fun getLocationY(loc: IntArray) = loc[1]

    /**
     * Returning null leaves visibleViews in the order the views became visible.
     */
    protected abstract fun getSortComparator(): Comparator<View>?

    private fun computeIntersectPercent(v: View, intersectRect: Rect): Int {
        // The result is the share of the view's own area covered by the rect. For a 200x100 view
        // and a 200x50 rect, the ratio is 0.5, which gives 50.
        val pv = (intersectRect.width() * intersectRect.height()).toFloat() / (v.width * v.height)
        return (pv * 100).toInt()
    }

    private fun measureInWindow(v: View, rect: Rect) {
        val loc = IntArray(2)
        v.getLocationInWindow(loc)
        rect.left = getLocationX(loc)
        rect.top = getLocationY(loc)
        rect.right = rect.left + v.width
        rect.bottom = rect.top + v.height
    }

    private fun isSufficientlyVisible(view: View, r: Rect) = computeIntersectPercent(view, r) >= minIntersectPercent

    abstract fun onViewVisibilityChanged(view: View, visible: Boolean)

    private fun scheduleUpdate() {
        // The existing callback is removed first so that at most one is ever pending. Posting is
        // skipped when nothing is attached or tracking is paused, which stops the loop.
        choreographer.removeFrameCallback(frameCallback)
        if (attachedViews.size > 0 && !isPaused) {
            choreographer.postFrameCallback(frameCallback)
        }
    }

    open fun attachView(view: View) {
        if (!attachedViews.contains(view)) {
            attachedViews.add(view)
            dirty = true
        }
        // Only the first attach has to start the loop, since a running loop posts its own next
        // frame.
        if (attachedViews.size == 1) {
            scheduleUpdate()
        }
    }

    /**
     * Removal here does not call onViewVisibilityChanged. If this was the last view, the pending
     * frame finds no views visible, ends the animator and does not re-post.
     */
    open fun detachView(view: View) {
        attachedViews.remove(view)
        if (visibleViews.remove(view)) {
            dirty = true
        }
    }

    /**
     * Rescheduling first queues the next frame before this one measures anything.
     */
    private val frameCallback = Choreographer.FrameCallback { frameTimeNanos ->
        scheduleUpdate()
        // The container must have a parent that is a View, otherwise this cast throws.
        val parentView = rootContainer.parent as View
        measureInWindow(parentView, parentRect)
        measureInWindow(rootContainer, rootRect)
        var updated = false

        // On overlap, rootRect is narrowed to the part of the container lying inside its parent.
        // With no overlap it stays unchanged, and every visible view is reported hidden.
        if (rootRect.intersect(parentRect)) {
            attachedViews.forEach { child ->
                measureInWindow(child, itemRect)
                // After intersect, itemRect is the child's area clipped to the visible container.
                if (child.isShown && itemRect.intersect(rootRect) && isSufficientlyVisible(child, rootRect)) {
                    // The test is strict, so with minIntersectPercent 50 a 100x100 child clipped
                    // to 100x50 scores 50 and is treated as hidden.
                    if (computeIntersectPercent(child, itemRect) > minIntersectPercent) {
                        if (!visibleViews.contains(child)) {
                            visibleViews.add(child)
                            onViewVisibilityChanged(child, true)
                            updated = true
                        }
                    } else {
                        if (visibleViews.contains(child)) {
                            visibleViews.remove(child)
                            onViewVisibilityChanged(child, false)
                            updated = true
                        }
                    }
                } else {
                    if (visibleViews.contains(child)) {
                        visibleViews.remove(child)
                        onViewVisibilityChanged(child, false)
                        updated = true
                    }
                }
            }
            // The list is sorted only when membership changed during this frame.
            if (updated) {
                getSortComparator()?.let { visibleViews.sortWith(it) }
            }
        } else {
            visibleViews.forEach { onViewVisibilityChanged(it, false) }
            visibleViews.clear()
        }

        // The animator starts once some view is visible and tracking is unpaused. It ends when
        // none are visible or tracking is paused.
        if (visibleViews.size > 0 && !animatorSet.isStarted && !isPaused) {
            animatorSet.start()
        } else if ((visibleViews.size == 0 || isPaused) && animatorSet.isStarted) {
            animatorSet.end()
        }
    }

    abstract fun onVisibleViewsChanged(views: List<View>)

    /**
     * Final, so the subclass always receives the animator value before the current visible list.
     * That list is the same instance this class mutates.
     */
    final override fun onAnimationUpdate(animator: ValueAnimator) {
        onAnimatorValueUpdate(animator)
        onVisibleViewsChanged(visibleViews)
    }

    abstract fun onAnimatorValueUpdate(animator: ValueAnimator)

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }

    private inner class DebugDrawer {
        private val bitmap = Bitmap.createBitmap(rootContainer.rootView.width, rootContainer.rootView.height, Bitmap.Config.ARGB_8888)
        private val canvas = Canvas(bitmap)
        private val redPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 4f
            color = Color.RED
        }
        private val greenPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 4f
            color = Color.GREEN
        }
        private val bluePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 6f
            color = Color.BLUE
        }
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.GREEN
            textSize = 30f
        }

        private val rootRect = Rect()
        private val parentRect = Rect()
        private val containerRect = Rect()
        private val viewRect = Rect()

        fun draw() {
            // The bitmap is attached as the root view's foreground once, and cleared on later
            // draws. Blue marks the root, red marks raw bounds, and green marks intersections.
            if (rootContainer.rootView.foreground == null) {
                rootContainer.rootView.foreground = BitmapDrawable(bitmap)
            } else {
                bitmap.eraseColor(Color.TRANSPARENT)
            }
            measureInWindow(rootContainer.rootView, rootRect)
            canvas.drawRect(rootRect, bluePaint)
            val parentView = rootContainer.parent as View
            measureInWindow(parentView, parentRect)
            canvas.drawRect(parentRect, redPaint)

            measureInWindow(rootContainer, containerRect)
            canvas.drawRect(containerRect, redPaint)

            if (containerRect.intersect(parentRect)) {
                canvas.drawRect(containerRect, greenPaint)
            }

            attachedViews.forEach {
                measureInWindow(it, viewRect)
                canvas.drawRect(viewRect, redPaint)
                if (viewRect.intersect(containerRect) && it.isShown) {
                    canvas.drawRect(viewRect, greenPaint)
                    val pv = (viewRect.width() * viewRect.height()).toFloat() / (it.width * it.height)
                    val percentage = (pv * 100).toInt()
                    canvas.drawText("$percentage%, ${if (percentage > minIntersectPercent) "play ${visibleViews.indexOf(it)}" else "skip"}", viewRect.left + textPaint.textSize, viewRect.top + textPaint.textSize, textPaint)
                }
                canvas.drawText("Ai:${attachedViews.indexOf(it)} Vi:${visibleViews.indexOf(it)}", viewRect.left + textPaint.textSize, viewRect.top + textPaint.textSize * 2, textPaint)
            }
            canvas.drawText("Attached ${attachedViews.size}, Visible ${visibleViews.size}, Animation ${animatorSet.isRunning}", parentRect.left + textPaint.textSize, parentRect.top + textPaint.textSize, textPaint)

            // Invalidating the root view makes it redraw the foreground bitmap.
            rootContainer.rootView.invalidate()
        }
    }

    /**
     * Subclasses add their animators through this set, which already has this object as its
     * listener.
     */
    protected fun getAnimatorSet() = animatorSet

    fun setPaused(paused: Boolean) {
        isPaused = paused
        // When pausing, this removes the pending frame. When resuming, it restarts the loop, and
        // the next frame starts the animator if any view is visible.
        scheduleUpdate()
        // The animator is ended right away because a paused loop runs no further frame that could
        // end it.
        if (paused && animatorSet.isStarted) {
            animatorSet.end()
        }
    }
}
