/*
 * Renders big decor clipart into square ARGB_4444 miniatures whose side is AppCore.getDimenSmall(),
 * read once at construction. Clipart that belongs to a pack yields null unless that pack is
 * installed. Otherwise the image is loaded through the pack's reader and stretched over the whole
 * bitmap.
 */
package com.ixlevia.telmelix.utils.glide.provider

import com.ixlevia.telmelix.data.PackItem
import android.graphics.Bitmap
import android.graphics.Canvas
import clipart.ClipartRepository
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.utils.HackBitmapFactory
import com.ixlevia.telmelix.utils.glide.model.BigDecorMiniatureModel
import logging.Logger2

class BigDecorMiniatureProvider : BitmapProvider<BigDecorMiniatureModel> {
    private var size = 0

    init {
        size = AppCore.getDimenSmall()
    }

    override fun provide(model: BigDecorMiniatureModel): Bitmap? {
        val clipart = ClipartRepository.getInstance().getClipart(model.id)
        if (clipart.getPackId() != 0) {
            val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(clipart.getPackId())
            if (pack == null || !pack.isInstalled) {
                return null
            }
        }

        val listener = ClipartRepository.getPack(clipart.getId())
        val source = EditableImage.loadBitmapWithListener(clipart.getPath(), null, null, listener)
            ?: return null
        val dst = HackBitmapFactory.alloc(size, size, Bitmap.Config.ARGB_4444)

        try {
            val canvas = Canvas(dst)
            // Drawing errors are only logged, and the allocated bitmap is still returned, possibly
            // without the clipart drawn on it.
            canvas.drawBitmap(source, null, canvas.clipBounds, null)
        } catch (e: Exception) {
            Logger2.error(e)
        }

        return dst
    }

    companion object {
        /**
         * A single shared instance, handed out by getInstance.
         */
        private val instance = BigDecorMiniatureProvider()

        @JvmStatic
        fun getInstance(): BigDecorMiniatureProvider {
            return instance
        }
    }
}
