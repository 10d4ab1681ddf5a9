/*
 * Immutable wrapper around a single float text size, with no behavior.
 */
package ui.geometry

class TextSizeHolder(val textSize: Float)
