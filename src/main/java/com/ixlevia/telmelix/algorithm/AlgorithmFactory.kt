/*
 * Builds the pixel task for a mask algorithm cookie by choosing a task class from the cookie's
 * algorithm id and passing it the pixels, size, mask flag and listener. The cookie's attrs are
 * cast to the type that task expects, so attrs of the wrong type for an id throw
 * ClassCastException before any task exists. Ids with no branch here go to the base factory.
 */
package com.ixlevia.telmelix.algorithm

import com.ixlevia.telmelix.data.SelectiveColorCookies
import com.ixlevia.telmelix.data.cookie.AutoTuneCookies
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.utils.AppConstants
import collections.AbstractAlgorithmFactory

class AlgorithmFactory : AbstractAlgorithmFactory() {
    override fun createAlgorithm(
            argb: IntArray,
            argbWidth: Int,
            argbHeight: Int,
            maskAlgorithmCookie: MaskAlgorithmCookie,
            listener: PixelTaskListener?
    ): ImagePixelTask {
        val algorithmId = maskAlgorithmCookie.algorithmId
        val attrs = maskAlgorithmCookie.attrs
        val hasMask = maskAlgorithmCookie.hasMask()
        // Set by exactly one branch of the when, so it is always assigned before the return.
        var algorithm: ImagePixelTask

        when (algorithmId) {
            -40 -> algorithm = AutoTuneAlgorithm(argb, argbWidth, argbHeight, attrs as AutoTuneCookies, hasMask, listener)
            -600 -> algorithm = IntArrayAlgorithm(argb, argbWidth, argbHeight, attrs as IntArray, hasMask, listener)
            -3, -4, -14, -31 -> algorithm = EffectAlgorithm(argb, listener, argbWidth, argbHeight, algorithmId, attrs as FloatArray, hasMask)
            -13 -> algorithm = FloatArrayMaskAlgorithm(argb, argbWidth, argbHeight, attrs as FloatArray, hasMask, listener)
            // Only the first float of attrs is used, and a zero-length array throws here.
            27 -> algorithm = BlurAlgorithm(argb, listener, argbWidth, argbHeight, (attrs as FloatArray)[0], AppConstants.FONT_SIZES, hasMask)
            -25 -> {
                // A SelectiveColorCookies is unwrapped to its inner attrs, so this id accepts
                // either form as long as the curves end up as Array<IntArray>.
                var curves = attrs
                if (curves is SelectiveColorCookies) {
                    curves = curves.attrs
                }
                algorithm = ToneCurveFilter(argb, listener, argbWidth, argbHeight, curves as Array<IntArray>, hasMask)
            }
            else -> algorithm = super.createAlgorithm(argb, argbWidth, argbHeight, maskAlgorithmCookie, listener)
        }
        return algorithm
    }

    companion object {
        /**
         * The filter that the filter screens start by id, reading the values as its attributes.
         */
        @JvmStatic
        fun create(pixels: IntArray?, listener: PixelTaskListener?, width: Int, height: Int, filterId: Int, values: FloatArray?): LevelsFilter =
            LevelsFilter(pixels, listener, width, height, filterId, values)
    }
}
