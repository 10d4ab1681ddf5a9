package com.ixlevia.telmelix.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.ixlevia.telmelix.core.AppCore
import kotlin.math.abs
import app.resources.ColorRes2
import app.resources.DimenRes

class CenteringGuide {
    private val bounds = Rect()
    private val paint = Paint().apply {
        strokeWidth = AppCore.getAppContext().resources
            .getDimension(DimenRes.centeringLineWidth)
        style = Paint.Style.FILL
        color = AppCore.getAppContext().getColor(ColorRes2.centeringLineColor)
    }
    /**
     * Read once at construction; changing the preference affects only guides created afterwards.
     */
    private val centeringEnabled = AppCore.getPreferences().getBoolean("SHOW_CENTERING_LINES")

    // Track snapping state
    private var isSnappedX = false
    private var isSnappedY = false

    /**
     * Shifts the given bounds onto the center lines they snapped to.
     * Returns true if a shift was applied.
     */
    fun applySnap(bounds: RectF, shiftOperation: (Float, Float) -> Unit): Boolean {
        if ((centeringEnabled && isSnappedX) || isSnappedY) {
            // The shift is the guide center minus the object center. For example, 540 - 520 moves
            // the object 20 right.
            val dX = if (isSnappedX) this.bounds.centerX() - bounds.centerX() else 0f
            val dY = if (isSnappedY) this.bounds.centerY() - bounds.centerY() else 0f

            shiftOperation(dX, dY)

            // Both flags are cleared after shifting, so the lines stop drawing until updateSnap
            // marks an axis again.
            isSnappedX = false
            isSnappedY = false
            return true
        }
        return false
    }


    /**
     * Marks each axis as snapped when the given center point is close enough
     * to the center of the bounds
     */
    private fun updateSnap(x: Float, y: Float) {
        // When centering is disabled, the flags are left as they were.
        if (centeringEnabled) {
            // Snap to the X axis
            isSnappedX = isWithinThreshold(x, bounds.centerX())

            // Snap to the Y axis
            isSnappedY = isWithinThreshold(y, bounds.centerY())
        }
    }

    private fun isWithinThreshold(point: Float, center: Int): Boolean {
        // A center within 30 units on either side snaps. For example, with guide center 500,
        // points 470 through 530 qualify.
        return abs(point - center) <= 30f
    }

    fun updateSnapFromRect(bounds: Rect) {
        updateSnap(bounds.centerX().toFloat(), bounds.centerY().toFloat())
    }

    fun updateSnapFromRectF(bounds: RectF) {
        updateSnap(bounds.centerX(), bounds.centerY())
    }

    fun draw(canvas: Canvas) {
        // Draw the visual feedback only if snapping is active
        if (centeringEnabled) {
            if (isSnappedX) {
                canvas.drawLine(
                    bounds.centerX().toFloat(),
                    bounds.top.toFloat(),
                    bounds.centerX().toFloat(),
                    bounds.bottom.toFloat(),
                    paint
                )
            }

            if (isSnappedY) {
                canvas.drawLine(
                    bounds.left.toFloat(),
                    bounds.centerY().toFloat(),
                    bounds.right.toFloat(),
                    bounds.centerY().toFloat(),
                    paint
                )
            }
        }
    }

    fun reset() {
        isSnappedX = false
        isSnappedY = false
    }

    fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        bounds.set(left, top, right, bottom)
    }

    fun setBounds(bounds: Rect) {
        this.bounds.set(bounds)
    }
}
