/*
 * Applies lighting colour balance and then brightness and contrast to the pixels in place and
 * hands the result to the listener. Each step is skipped when its cookie part is empty or
 * disabled.
 */
package com.ixlevia.telmelix.algorithm

import com.ixlevia.telmelix.data.cookie.AutoTuneCookies
import collections.ImageAdjuster

class AutoTuneAlgorithm(argb: IntArray, width: Int, height: Int, private val autoTuneCookies: AutoTuneCookies, private val copyOriginal: Boolean, listener: PixelTaskListener?) : ImagePixelTask(argb, listener, width, height) {
    override fun run() {
        // With copyOriginal, the untouched pixels are kept once, before sourcePixels is changed in place.
        if (resultPixels == null && copyOriginal) {
            resultPixels = sourcePixels.copyOf()
        }

        try {
            if (!autoTuneCookies.isLightingEmptyOrDisabled()) {
                ImageAdjuster.adjustColorBalance(sourcePixels, width, height, autoTuneCookies.lightning.highlights, autoTuneCookies.lightning.middleTones, autoTuneCookies.lightning.shadows, false)
            }

            // Runs on the output of the colour balance step, so swapping the two steps would
            // change the result.
            if (!autoTuneCookies.isBrightnessContrastEmptyOrDisabled()) {
                ImageAdjuster.adjustBrightnessContrast(sourcePixels, width, height, autoTuneCookies.brightnessContrast.brightness, autoTuneCookies.brightnessContrast.contrast)
            }

            listener?.onPixelsReady(sourcePixels, width, height)
        } catch (e: Exception) {
            listener?.onError(e)
        }
    }
}
