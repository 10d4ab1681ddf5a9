/*
 * Stand-in for MaterialIntroView's focus size (co.mobiwise.materialintro), which no registry serves:
 * MINIMUM fits the highlight to the target's shorter side.
 */
package co.mobiwise.materialintro.shape;

public enum Focus {
    MINIMUM
}
