/*
 * Holds auto-tune settings as two sections, lighting and brightness/contrast, each with its own
 * apply flag. The checks below treat a section as having no effect when all of its values are zero
 * or its flag is off. cloneObject returns a copy with new instances of both sections.
 */
package com.ixlevia.telmelix.data.cookie

import com.ixlevia.telmelix.data.cookies.CloneableCookie
import java.io.Serializable

data class AutoTuneCookies(
    val lightning: Lightning = Lightning(),
    val brightnessContrast: BrightnessContrast = BrightnessContrast()
) : Serializable, CloneableCookie {

    data class Lightning(
        val highlights: Int = 0,
        val middleTones: Int = 0,
        val shadows: Int = 0,
        val apply: Boolean = false
    ) : Serializable

    data class BrightnessContrast(
        val brightness: Int = 0,
        val contrast: Int = 0,
        val apply: Boolean = false
    ) : Serializable

    /**
     * True only when both sections have no effect.
     */
    fun isEmptyOrDisabled(): Boolean =
        isLightingEmptyOrDisabled() && isBrightnessContrastEmptyOrDisabled()

    /**
     * For example, highlights 5 with apply false still gives true, and all zeros with apply true
     * also gives true.
     */
    fun isLightingEmptyOrDisabled() = (
        lightning.highlights == 0 &&
            lightning.middleTones == 0 &&
            lightning.shadows == 0
        ) || lightning.apply.not()

    fun isBrightnessContrastEmptyOrDisabled() = (
        brightnessContrast.brightness == 0 &&
            brightnessContrast.contrast == 0
        ) || brightnessContrast.apply.not()

    /**
     * Both nested sections are copied, so the clone holds no section object shared with the
     * original.
     */
    override fun cloneObject(): AutoTuneCookies =
        copy(lightning = lightning.copy(), brightnessContrast = brightnessContrast.copy())
}
