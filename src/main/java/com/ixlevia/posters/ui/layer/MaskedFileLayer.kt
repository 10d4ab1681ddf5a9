/*
 * Gives file-based layers an optional SVG mask, loaded from a path into an outline sized to the
 * layer and shifted by the style's mask settings. The path and its bounds are kept for subclasses.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import com.ixlevia.posters.data.cookie.MaskSettings
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.data.cookie.LayerCookie
import svg.MaskLoader
import svg.SvgDocument

/**
 * Base class for layers whose style item is a file, with an optional mask
 */
abstract class MaskedFileLayer<E : LayerCookie>(
        context: Context,
        styleBase: StyleFile,
        width: Int,
        height: Int
) : ItemLayer<StyleFile, E>(context, styleBase, width, height) {

    protected var mask: SvgDocument? = null

    protected var maskScale: Float = 0f
        private set

    protected val maskBounds = RectF()

    protected var maskPath: Path = Path()
        private set

    /**
     * If the load fails, mask becomes null while the earlier path, scale and bounds are left
     * unchanged.
     */
    protected fun loadMask(path: String) {
        mask = MaskLoader.load(context, path)
        if (mask != null) {
            val styleFile = styleItem
            val config: MaskSettings = styleFile.maskSettings

            maskScale = MaskLoader.getRotationAngle(mask!!)
            this.maskPath = MaskLoader.createPath(mask!!, width, height, config.maskWidth, config.maskHeight)

            val matrix = Matrix()
            // Offsets are fractions of the layer size, so 0.1 on a 500 pixel wide layer moves the
            // path 50 pixels right.
            matrix.postTranslate((config.maskOffsetX * width), (config.maskOffsetY * height))

            this.maskPath.transform(matrix)

            this.maskPath.computeBounds(maskBounds, true)
        }
    }
}
