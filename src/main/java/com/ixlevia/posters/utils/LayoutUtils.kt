package com.ixlevia.posters.utils

import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.ixlevia.telmelix.visual.components.PathTextLayout

/**
 * Line helpers for text layouts: the text as it is broken into lines, the widest line, the bounds
 * of the drawn lines, and layouts rebuilt with given line breaks or line count.
 */
object LayoutUtils {

    /**
     * The text of each line as laid out, without its trailing line break.
     */
    @JvmStatic
    fun getLines(layout: Layout): List<String> {
        val text = layout.text
        return (0 until layout.lineCount).map { line ->
            text.subSequence(layout.getLineStart(line), layout.getLineEnd(line)).toString().trimEnd('\n')
        }
    }

    /**
     * The layout's text with a line break wherever the layout breaks a line.
     */
    @JvmStatic
    fun getLayoutText(layout: Layout): String = getLines(layout).joinToString("\n")

    /**
     * The index of the widest line; -1 for a layout without lines.
     */
    @JvmStatic
    fun getMaxLineWidthIndex(layout: Layout): Int {
        var index = -1
        var maxWidth = -1f
        for (line in 0 until layout.lineCount) {
            val width = layout.getLineWidth(line)
            if (width > maxWidth) {
                maxWidth = width
                index = line
            }
        }
        return index
    }

    /**
     * The union of the drawn extent of every line, in layout coordinates.
     */
    @JvmStatic
    fun getTextBounds(layout: Layout): RectF {
        val bounds = RectF()
        for (line in 0 until layout.lineCount) {
            bounds.union(layout.getLineLeft(line), layout.getLineTop(line).toFloat(), layout.getLineRight(line), layout.getLineBottom(line).toFloat())
        }
        return bounds
    }

    /**
     * Lays the text of [layout] out again with its paint, width, alignment and spacing, breaking it
     * exactly into [lines].
     */
    @JvmStatic
    fun applyLines(layout: StaticLayout, lines: List<String>): StaticLayout {
        val text = lines.joinToString("\n")
        return StaticLayout.Builder.obtain(text, 0, text.length, layout.paint, layout.width)
            .setAlignment(layout.alignment)
            .setLineSpacing(layout.spacingAdd, layout.spacingMultiplier)
            .setIncludePad(false)
            .build()
    }

    /**
     * Changes the font size of [layout] until its text takes [lineCount] lines: the largest size
     * that still fits in that many lines, found by halving the size range. The path details of the
     * layout are kept.
     */
    @JvmStatic
    fun fitLineCount(layout: PathTextLayout, lineCount: Int): PathTextLayout {
        val paint = TextPaint(layout.paint)
        var low = 1f
        var high = paint.textSize * 4
        var best = layout
        repeat(20) {
            paint.textSize = (low + high) / 2
            val candidate = PathTextLayout(layout.text, TextPaint(paint), layout.width, layout.alignment,
                layout.spacingMultiplier, layout.spacingAdd, false, layout.pathDetails, false)
            if (candidate.lineCount <= lineCount) {
                best = candidate
                low = paint.textSize
            } else {
                high = paint.textSize
            }
        }
        return best
    }
}
