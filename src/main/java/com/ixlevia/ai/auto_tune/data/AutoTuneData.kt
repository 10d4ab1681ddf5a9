/*
 * Holds auto-tune adjustment settings as two immutable groups, lighting tones and
 * brightness/contrast, where every integer value defaults to zero.
 */
package com.ixlevia.ai.auto_tune.data

import java.io.Serializable

data class AutoTuneData(
        val lightning: Lightning = Lightning(),
        val brightnessContrast: BrightnessContrast = BrightnessContrast()
) {

    data class Lightning(
            val highlights: Int = 0,
            val middleTones: Int = 0,
            val shadows: Int = 0
    ) : Serializable

    data class BrightnessContrast(
            val brightness: Int = 0,
            val contrast: Int = 0
    ) : Serializable
}
