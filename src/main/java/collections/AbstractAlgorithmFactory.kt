/*
 * Builds effect tasks for pixel arrays, with one special case. For algorithm id -30 the attribute
 * array is rebuilt so that entries given relative to the image become pixel values.
 * createAlgorithm with a mask cookie unpacks a stored mask cookie into the same path. Both public builders are
 * open, so subclasses can replace either.
 */
package collections

import com.ixlevia.telmelix.algorithm.EffectAlgorithm
import com.ixlevia.telmelix.algorithm.ImagePixelTask
import com.ixlevia.telmelix.algorithm.PixelTaskListener
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie

/**
 * Factory to create algorithm tasks for images
 */
open class AbstractAlgorithmFactory {

    private fun createScaledAlgorithm(
        argb: IntArray,
        argbWidth: Int,
        argbHeight: Int,
        algorithmId: Int,
        algorithmAttrs: Any,
        copyOriginal: Boolean,
        listener: PixelTaskListener?
    ): EffectAlgorithm {
        // Needs at least eight floats. Slots 3, 5 and 6 are multiplied by the width, slot 4 by the
        // height, and the rest are copied. On a 1000×500 image, 0.1 in slot 3 becomes 100 and 0.1
        // in slot 4 becomes 50. A new array is built, so the caller's array is left unchanged.
        val attrs = (algorithmAttrs as FloatArray).run {
            floatArrayOf(
                get(0), get(1), get(2), get(3) * argbWidth,
                get(4) * argbHeight, get(5) * argbWidth, get(6) * argbWidth, get(7)
            )
        }
        return EffectAlgorithm(argb, listener, argbWidth, argbHeight, algorithmId, attrs, copyOriginal)
    }

    open fun createAlgorithm(
        argb: IntArray,
        argbWidth: Int,
        argbHeight: Int,
        algorithmId: Int,
        algorithmAttrs: Any,
        copyOriginal: Boolean,
        listener: PixelTaskListener?
    ): ImagePixelTask {
        // -30 is brightness/contrast, whose attributes are scaled to the image size
        return if (algorithmId == -30) {
            createScaledAlgorithm(argb, argbWidth, argbHeight, algorithmId, algorithmAttrs, copyOriginal, listener)
        } else {
            // Other ids pass their attributes through unchanged. A non-FloatArray throws
            // ClassCastException.
            EffectAlgorithm(argb, listener, argbWidth, argbHeight, algorithmId, algorithmAttrs as FloatArray, copyOriginal)
        }
    }

    open fun createAlgorithm(
        argb: IntArray,
        argbWidth: Int,
        argbHeight: Int,
        maskAlgorithmCookie: MaskAlgorithmCookie,
        listener: PixelTaskListener?
    ): ImagePixelTask {
        // copyOriginal is true exactly when the cookie reports a mask. The call goes through the
        // open createAlgorithm, so overrides apply here too.
        return createAlgorithm(
            argb,
            argbWidth,
            argbHeight,
            algorithmId = maskAlgorithmCookie.algorithmId,
            algorithmAttrs = maskAlgorithmCookie.attrs,
            copyOriginal = maskAlgorithmCookie.hasMask(),
            listener
        )
    }
}
