/*
 * Stand-in for MaterialIntroView's focus position (co.mobiwise.materialintro), which no registry serves:
 * CENTER puts the highlight on the target's centre.
 */
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    CENTER
}
