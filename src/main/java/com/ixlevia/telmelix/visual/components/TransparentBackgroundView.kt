/*
 * Draws a checkerboard of square cells in two theme colours as a backdrop. onSizeChanged works out
 * a grid at least as large as the view and centres it. onDraw then fills every cell through the
 * current display matrix, which setDisplayMatrix replaces before requesting a redraw.
 */
package com.ixlevia.telmelix.visual.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.graphics.withMatrix

import com.zalnenor.android.R
import com.ixlevia.telmelix.utils.ResourceUtils

import kotlin.math.roundToInt

import kotlin.math.abs
import kotlin.math.max

open class TransparentBackgroundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private var viewRows = 0
    private var drawRows = 0
    private var drawColumns = 0
    /**
     * The resource value applies only until the first onSizeChanged, which recomputes it from the
     * width.
     */
    private var viewColumns = resources.getInteger(com.ixlevia.telmelix.R.integer.transparent_background_columns)
    private val cellSize = resources.getDimension(R.dimen.transparent_background_cell_size)
    private val colorEven = ResourceUtils.resolveThemeAttr(context, 2130968940)
    private val colorOdd = ResourceUtils.resolveThemeAttr(context, R.attr.colorPrimaryDark)
    private val cellPaint = Paint()
    private val gridBounds = RectF()
    private val displayMatrix = Matrix()

    private fun layoutGrid(width: Int, height: Int) {
        // Example: width 1000, height 500 and cellSize 48 give 20 columns and 10 rows covering
        // 960x480; the leftovers add one column and one row, so a 1008x528 grid is offset by -4
        // and -14 to centre it.
        viewColumns = (width / cellSize).toInt()
        viewRows = (height / cellSize).toInt()
        drawRows = viewRows
        drawColumns = viewColumns
        gridBounds.set(0f, 0f, viewColumns * cellSize, viewRows * cellSize)
        // Adds at least one column and one row so partial cells at both edges are covered once the
        // grid is centred.
        drawColumns += max(abs((width - gridBounds.width()) / cellSize), 1f).roundToInt()
        drawRows += max(abs((height - gridBounds.height()) / cellSize), 1f).roundToInt()
        gridBounds.set(0f, 0f, drawColumns * cellSize, drawRows * cellSize)
        gridBounds.offset(
            (width - gridBounds.right) / 2f,
            (height - gridBounds.bottom) / 2f,
        )
    }

    /**
     * Cells are placed from the grid's top-left corner, which may be negative after centring, so
     * edge cells are partly clipped by the view.
     */
    private fun drawCell(canvas: Canvas, row: Int, column: Int, color: Int) {
        val left = gridBounds.left + column * cellSize
        val top = gridBounds.top + row * cellSize
        cellPaint.color = color
        canvas.drawRect(left, top, left + cellSize, top + cellSize, cellPaint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.withMatrix(displayMatrix) {
            for (row in 0 until drawRows) {
                for (column in 0 until drawColumns) {
                    // Cells whose row plus column is even use colorEven, so neighbouring cells
                    // always differ in colour.
                    drawCell(this, row, column, if ((row + column) % 2 == 0) colorEven else colorOdd)
                }
            }
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(width, height, oldw, oldh)
        layoutGrid(width, height)
    }

    /**
     * Sets the matrix the grid is drawn with
     *
     * @param matrix a matrix to set
     */
    fun setDisplayMatrix(matrix: Matrix) {
        displayMatrix.set(matrix)
        invalidate()
    }
}
