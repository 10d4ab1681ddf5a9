/*
 * Applies an HSL adjustment in place to an ARGB pixel array using the native PMLib handle from
 * AppCore, and can first keep an untouched copy in resultPixels. The input and output buffers are
 * both set to sourcePixels, so the listener receives that same array after it has been changed.
 * Any failure is logged and passed to onError.
 */
package com.ixlevia.telmelix.algorithm

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.pmlib.PMLib
import logging.Logger2

/**
 * Performs HSL on the provided pixels
 */
class IntArrayAlgorithm /**
 * @param argb pixel array where we will apply HSL
 */(argb: IntArray, width: Int, height: Int, private val hslAttrs: IntArray, /** If true resultPixels array will be not null */
                                                                  private val copyOriginal: Boolean, listener: PixelTaskListener?) : ImagePixelTask(argb, listener, width, height) {
    override fun run() {
        try {
            if (copyOriginal) {
                if (resultPixels == null) {
                    resultPixels = IntArray(sourcePixels.size)
                }
                // The copy has to happen before hsl runs, because hsl writes over sourcePixels. An
                // existing resultPixels is reused, so it must hold at least sourcePixels.size
                // entries or arraycopy throws.
                System.arraycopy(sourcePixels, 0, resultPixels, 0, sourcePixels.size)
            }

            if (!PMLib.setInputBuffer(AppCore.getPMLibHandle(), width, height, sourcePixels)) {
                throw Exception(
                    String.format(
                        "Set input buffer error, w1: %d, h1: %d, length: %d",
                        width,
                        height,
                        sourcePixels.size
                    )
                )
            }

            // The output is set to the same array as the input, so the result replaces the source
            // pixels with no second buffer.
            if (!PMLib.setOutputBuffer(AppCore.getPMLibHandle(), sourcePixels)) {
                throw Exception(
                    String.format(
                        "Set output buffer error, w1: %d, h1: %d, length: %d",
                        width,
                        height,
                        sourcePixels.size
                    )
                )
            }

            PMLib.hsl(AppCore.getPMLibHandle(), hslAttrs, true)
            listener?.onPixelsReady(sourcePixels, width, height)
        } catch (t: Throwable) {
            Logger2.error(t, "::::Error in hsl run: ")
            listener?.onError(t)
        }
    }
}
