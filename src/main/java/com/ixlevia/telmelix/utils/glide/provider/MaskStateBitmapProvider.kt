package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap

import app.model.MiniatureModelEpsilon

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.MaskBitmapCache

/**
 * A blend mask's miniature: the bundled or custom mask fitted to the miniature size.
 */
class MaskStateBitmapProvider : BitmapProvider<MiniatureModelEpsilon> {

    private val size = AppCore.getDimenSmall()

    override fun provide(model: MiniatureModelEpsilon): Bitmap? =
        MaskBitmapCache.getInstance().getMaskBitmap(model.id, size, size, true)
}
