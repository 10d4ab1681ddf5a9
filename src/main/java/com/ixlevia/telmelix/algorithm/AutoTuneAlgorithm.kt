package com.ixlevia.telmelix.algorithm

import com.ixlevia.telmelix.data.cookie.AutoTuneCookies
import collections.ImageAdjuster

class AutoTuneAlgorithm(argb: IntArray, width: Int, height: Int, private val autoTuneCookies: AutoTuneCookies, private val copyOriginal: Boolean, listener: PixelTaskListener?) : ImagePixelTask(argb, listener, width, height) {
    override fun run() {
        // With copyOriginal, the untouched pixels are kept once, before argb1 is changed in place.
        if (resultPixels == null && copyOriginal) {
            resultPixels = argb1.copyOf()
        }

        try {
            // Lighting runs before brightness and contrast. Each step is skipped when empty or
            // disabled.
            if (!autoTuneCookies.isLightingEmptyOrDisabled) {
                ImageAdjuster.adjustLighting(argb1, width, height, autoTuneCookies.lightning.highlights, autoTuneCookies.lightning.middleTones, autoTuneCookies.lightning.shadows, false)
            }

            if (!autoTuneCookies.isBrightnessContrastEmptyOrDisabled) {
                ImageAdjuster.adjustBrightnessContrast(argb1, width, height, autoTuneCookies.brightnessContrast.brightness, autoTuneCookies.brightnessContrast.contrast)
            }

            listener?.onPixelsReady(argb1, width, height)
        } catch (e: Exception) {
            listener?.onError(e)
        }
    }
}
