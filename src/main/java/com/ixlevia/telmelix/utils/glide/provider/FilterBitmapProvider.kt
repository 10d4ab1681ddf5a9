/*
 * Previews a correction operation by blending the cached thumbnail into a new bitmap of the same
 * size and config, using the model's id and level over the full area. It returns null when no
 * thumbnail is cached.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap

import androidx.core.graphics.createBitmap

import app.glide.bitmap.ThumbnailCache

import app.model.OperationMiniatureModel

import com.ixlevia.telmelix.algorithm.ManualCorrectionTask

class FilterBitmapProvider : BitmapProvider<OperationMiniatureModel> {
    override fun provide(model: OperationMiniatureModel): Bitmap? {
        val thumb = ThumbnailCache.thumbnail ?: return null
        val w = thumb.width
        val h = thumb.height
        val result = createBitmap(w, h, thumb.config!!)
        val op = ManualCorrectionTask()
        op.blendBrush(thumb, result, model.id, model.level, 0, 0, w, h, 0, 0)
        return result
    }
}
