/*
 * Makes square mask miniatures whose side is AppCore.getDimenSmall(). Id 0 gives plain white, and any
 * other id decodes the drawable that TextMaskManager maps it to. The image is rescaled to exactly
 * size by size, and when FeatureFlags.FULL_VERSION is set a watermark labelled with the id is
 * drawn on it.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import app.glide.bitmap.WatermarkDrawer
import app.model.MiniatureModelRho
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.TextMaskManager

class ResourceBitmapProvider : BitmapProvider<MiniatureModelRho> {
    /**
     * Read once at construction, so a later change to dimenSmall does not affect an existing
     * provider.
     */
    private val size: Int

    init {
        size = AppCore.getDimenSmall()
    }

    override fun provide(model: MiniatureModelRho): Bitmap {
        val bmp: Bitmap
        val id = model.id
        if (id == 0) {
            bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            bmp.eraseColor(Color.WHITE)
        } else {
            val resId = TextMaskManager.getMaskResId(id)
            val res = AppCore.getAppContext().resources
            bmp = BitmapFactory.decodeResource(res, resId, BitmapUtils.createResourceOptions(resId, size, size))
        }
        val miniature = Bitmap.createScaledBitmap(bmp, size, size, true)
        if (FeatureFlags.FULL_VERSION) {
            WatermarkDrawer.drawWatermark(id.toString(), miniature)
        }
        return miniature
    }
}
