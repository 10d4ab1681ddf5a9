/*
 * Stand-in for MaterialIntroView's shape of the highlight (co.mobiwise.materialintro), which no registry serves.
 */
package co.mobiwise.materialintro.shape;

public enum ShapeType {
    CIRCLE,
    RECTANGLE
}
