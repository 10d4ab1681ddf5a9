/*
 * Builds square background miniatures whose side is AppCore.getDimenSmall(), with three cases chosen by
 * the model id. Id 0 is the original photo scaled into the square and run through an NDK filter,
 * id 1 is plain white, and any higher id decodes a drawable resource. Every branch ends in
 * createScaledBitmap, so a returned bitmap is exactly size by size.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import app.model.BackgroundMiniatureModel
import com.ixlevia.telmelix.algorithm.NDKBridge
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.PhotoHolderManager
import java.util.Locale
import kotlin.math.min

class BackgroundBitmapProvider : BitmapProvider<BackgroundMiniatureModel> {
    override fun provide(model: BackgroundMiniatureModel): Bitmap {
        val size = AppCore.getDimenSmall()
        val bmp: Bitmap
        when (model.id) {
            0 -> {
                bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val bkg = PhotoHolderManager.getInstance().getOriginalPhoto().bitmap()
                val ratioX = bkg.width / bmp.width.toFloat()
                val ratioY = bkg.height / bmp.height.toFloat()
                // The smaller ratio makes the photo's shorter side span the square. For example, a
                // 2000x1000 photo in a 100 px square gives ratios 20 and 10, so ratio 10 scales
                // the photo to 200x100.
                val ratio = min(ratioX, ratioY)
                val centerX = (bmp.width - bkg.width / ratio) / 2
                val centerY = (bmp.height - bkg.height / ratio) / 2

                val canvasBkg = Canvas(bmp)
                val scale = 1 / ratio
                // The canvas is scaled by 1 / ratio so the full-size photo is drawn at miniature
                // scale.
                canvasBkg.scale(scale, scale)
                canvasBkg.drawBitmap(bkg, centerX * ratio, centerY * ratio, null)
                val ndkBridge = NDKBridge()
                ndkBridge.applyFilter(
                    bmp,
                    AppCore.getAppContext(),
                    50,
                    floatArrayOf(0f, 0f)
                )
            }

            1 -> {
                bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                canvas.drawColor(Color.WHITE)
            }

            else -> {
                // Ids above 1 map to the drawable bm_<id - 1>, so id 5 looks up bm_4 in the app
                // package.
                val packId = model.id - 1
                val resources = AppCore.getAppContext().resources
                val name = String.format(Locale.ENGLISH, "com.ixlevia.telmelix:drawable/bm_%1\$s", packId.toString())
                val resId = resources.getIdentifier(name, null, null)
                // The decoding options are derived from the target size, and the decoded bitmap is
                // still rescaled to the exact size afterwards.
                val options = BitmapUtils.createResourceOptions(resId, size, size)
                bmp = BitmapFactory.decodeResource(resources, resId, options)
            }
        }
        return Bitmap.createScaledBitmap(bmp, size, size, true)
    }
}
