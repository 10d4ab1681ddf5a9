package app.gradient

import util.TV.StringConstants

/**
 * Stored gradient settings.
 *
 * @property id Identifier of the stored gradient, or null if it has none yet.
 * @property angle Gradient angle.
 * @property colors The gradient's colors, stored as a single string.
 * @property widthDivider Divider applied to the width.
 * @property heightDivider Divider applied to the height.
 * @property tileMode Gradient tile mode code.
 */
data class GradientEntity(
    val id: Long?,
    val angle: Int,
    val colors: String,
    val widthDivider: Int,
    val heightDivider: Int,
    val tileMode: Int,
) {
    override fun toString(): String {
        // Angle and colors are joined by ColorsSeparator with no "colors=" label, so this text
        // differs from the default data class format.
        return "GradientEntity(id=$id, angle=${angle}${StringConstants.ColorsSeparator}${colors}, " +
                "widthDivider=$widthDivider, heightDivider=$heightDivider, tileMode=$tileMode)"
    }
}
