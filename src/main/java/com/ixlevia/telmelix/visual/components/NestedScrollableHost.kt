package com.ixlevia.telmelix.visual.components

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

import androidx.viewpager2.widget.ViewPager2

import kotlin.math.abs
import kotlin.math.sign

/**
 * To install in a layout, wrap it around a scrollable view and place your view in it.
 */
class NestedScrollableHost : FrameLayout {
    /**
     * Down-event position; later MOVE deltas are measured from here.
     */
    private var initialTouchX = 0f
    private var initialTouchY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Only the first child is checked for scrollability.
     */
    private val child: View? get() = if (childCount > 0) getChildAt(0) else null
    private val parentViewPager: ViewPager2?
        get() {
            var v = parent as? View
            // Walks up the ancestors to the nearest ViewPager2. Null if there is none, and then
            // touches pass through untouched.
            while (v != null && v !is ViewPager2) {
                v = v.parent as? View
            }
            return v as? ViewPager2
        }

    private fun canChildScroll(orientation: Int, delta: Float): Boolean {
        // canScroll* takes the content direction, which is opposite to the finger: delta -30
        // (finger left or up) gives direction 1, so forward scrolling is checked.
        val direction = -delta.sign.toInt()
        return when (orientation) {
            // 0 and 1 match ViewPager2 horizontal and vertical orientation.
            0 -> child?.canScrollHorizontally(direction) ?: false
            1 -> child?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    private fun handleTouchIntercept(e: MotionEvent) {
        val vp = parentViewPager ?: return
        val orientation = vp.orientation

        // Early return if child can't scroll in same direction as parent
        if (!canChildScroll(orientation, -1f) && !canChildScroll(orientation, 1f)) {
            return
        }

        if (e.action == MotionEvent.ACTION_DOWN) {
            initialTouchX = e.x
            initialTouchY = e.y
            // Claims the gesture at once so the pager cannot steal it before the slop is passed.
            parent.requestDisallowInterceptTouchEvent(true)
            return
        }

        if (e.action == MotionEvent.ACTION_MOVE) {
            val dx = e.x - initialTouchX
            val dy = e.y - initialTouchY
            val isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL

            // Calculating the weighted distance of the movement
            val horizontalWeight = if (isVpHorizontal) 0.5f else 1f
            val verticalWeight = if (isVpHorizontal) 1f else 0.5f

            // Halving the pager-axis distance favours the child. On a horizontal pager, dx 40 and
            // dy 30 give 20 against 30, so the move counts as vertical.
            val scaledDx = abs(dx) * horizontalWeight
            val scaledDy = abs(dy) * verticalWeight

            // Below the slop, nothing changes and the claim from ACTION_DOWN stays.
            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                if (isVpHorizontal == (scaledDy > scaledDx)) {
                    // Gesture is perpendicular, allow all parents to intercept
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    // Gesture is parallel, query child if movement in that orientation is possible
                    val delta = if (isVpHorizontal) dx else dy
                    if (canChildScroll(orientation, delta)) {
                        // Child can scroll, disallow all parents to intercept
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        // Child cannot scroll, allow all parents to intercept
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        handleTouchIntercept(ev)
        // This view only adjusts its parents' interception and never consumes touches itself.
        return super.onInterceptTouchEvent(ev)
    }
}
