/*
 * Immutable holder of an X and Y offset as floats, with no behavior.
 */
package ui.geometry

class Offset(val offsetX: Float, val offsetY: Float)
