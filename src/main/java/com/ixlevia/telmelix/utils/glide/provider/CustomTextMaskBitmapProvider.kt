/*
 * Produces a thumbnail for a custom text mask. When the mask's text is empty and the repository
 * does not contain the mask, it renders the mask and saves it to a file. It then records the file
 * path and scales the render down. Otherwise an empty-text mask falls back to a blank transparent
 * bitmap. Non-empty text is used as a file path, decoded with options sized to the thumbnail and
 * centered on a new square bitmap when its size differs. When FULL_VERSION is set, a watermark
 * carrying the id is drawn on the result.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.text.TextUtils

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.CustomTextMask
import com.ixlevia.telmelix.utils.AppConstants
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.MaskRepository
import com.ixlevia.telmelix.utils.MaskTextRenderer
import app.glide.bitmap.WatermarkDrawer
import app.model.MiniatureModelEta

class CustomTextMaskBitmapProvider : BitmapProvider<MiniatureModelEta> {
    private val size = AppCore.getDimenSmall()
    /**
     * The repository is fetched on the first load, not when the provider is constructed.
     */
    private val maskManager by lazy { createMaskManager() }

     private fun createMaskManager(): MaskRepository {
       return MaskRepository.getInstance()
     }

    override fun provide(model: MiniatureModelEta): Bitmap? {
        val id = model.id
        // An unknown id returns null before any bitmap is allocated.
        val mask: CustomTextMask = maskManager.get(id) ?: return null
        var bitmap: Bitmap?

        if (TextUtils.isEmpty(mask.text)) {
            // Already have a cached mask?
            if (MaskRepository.containsMask(id)) {
                bitmap = null
            }
            else {
            // Render the mask
            bitmap = MaskTextRenderer.renderMask(id)

            // Cache the bitmap for further use
            if (bitmap != null) {
                var path: String? = FileIOTools.saveCustomTextMask(bitmap)
                MaskRepository.getInstance().setMaskPath(id, path)

                // Scale down the bitmap for thumbnail
                bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false)
            }
        }
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            }
        } else {
            bitmap = BitmapFactory.decodeFile(mask.text, BitmapUtils.createFileOptions(mask.text, size, size))

            // The decode only narrows the size by sampling, so the result can differ from size;
            // for example, an 80x60 image in a 90 square is drawn at 5,15 on a transparent
            // background.
            if (bitmap != null && (bitmap.width != size || bitmap.height != size)) {
                val b = bitmap
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                canvas.drawBitmap(b, (size - b.width) / 2f, (size - b.height) / 2f, null)
            }
        }

        if (AppConstants.FULL_VERSION && bitmap != null) {
            WatermarkDrawer.drawWatermark(id.toString(), bitmap)
        }

        return bitmap
    }
}
