package gl.geometry

import android.graphics.RectF

/**
 * A vertex shape whose vertices have two coordinates (x and y).
 *
 */
abstract class TwoComponentShape : VertexShape() {

    final override val componentCount: Int = 2

    /**
     * Computes the bounds of this shape and writes them to the specified [RectF].
     * The results are written in OpenGL coordinate space
     * (e.g. left is given by '-1' for a full screen rectangle).
     */
    fun computeBounds(rect: RectF) {
        // Reads from the current position to the limit. Even indices are x and odd ones are y. An
        // empty buffer leaves the MAX_VALUE extremes in place.
        var max = -Float.MAX_VALUE
        var min = Float.MAX_VALUE
        var maxx = -Float.MAX_VALUE
        var minx = Float.MAX_VALUE
        var index = 0
        while (buffer.hasRemaining()) {
            val value = buffer.get()
            if (index % 2 == 0) {
                minx = minOf(minx, value)
                maxx = maxOf(maxx, value)
            } else {
                max = maxOf(max, value)
                min = minOf(min, value)
            }
            index++
        }
        // Re-position buffer to start.
        buffer.rewind()
        // The top is the largest y, because OpenGL y grows upward.
        rect[minx, max, maxx] = min
    }
}
