/*
 * Holds four coordinates, x1, y1, x2 and y2, and a text size, all read-only.
 */
package text.layout

class TextBounds(val x1: Float, val y1: Float, val x2: Float, val y2: Float, val textSize: Float)
