/*
 * Immutable holder of two flags, horizontal and vertical, with no behavior.
 */
package ui.geometry

class FlipState(val horizontal: Boolean, val vertical: Boolean)
