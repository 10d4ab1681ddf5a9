/*
 * Refreshes sticker SVG entries from StickersStore and adapts their stored position to a new
 * canvas size. correct copies each known clipart's resource id and path into its entry, then hands
 * the entry to scaleToCanvas, which SmartEffectCorrector also uses. scaleToCanvas measures the
 * sticker from a decoded bitmap or a loaded SVG picture and derives size ratios against the
 * canvas. It rewrites the offsets only when those ratios differ from the stored ones.
 */
package ui

import timber.log.Timber
import android.content.Context
import android.graphics.BitmapFactory
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.StickerOperationCookie
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.StickersStore
import com.ixlevia.telmelix.utils.packs.PackKey
import svg.SvgLoader

/**
 * Corrector for STICKER operations.
 * Handles loading and scaling of SVG and image content for stickers.
 */
class StickerCorrector : OperationCorrector {

    override fun correct(operation: Operation, newWidth: Int, newHeight: Int) {
        val context = AppCore.getAppContext()
        val operationCookie = operation.cookie() as StickerOperationCookie

        for (svgCookies in operationCookie.svgCookies) {
            val clipartId = svgCookies.id

            val clipart = StickersStore.getInstance().getClipart(clipartId)
            // Unknown clipart ids are logged and skipped, so their entries keep their old values.
            if (clipart == null) {
                Timber.d("clipart with id (%s) is null", clipartId)
                continue
            }

            svgCookies.resId = clipart.resId
            svgCookies.filePath = clipart.path
            val key = StickersStore.getKeyForStickerId(svgCookies.id)
            scaleToCanvas(context, svgCookies, key, newWidth, newHeight)
        }
    }

    companion object {
        fun scaleToCanvas(context: Context, svgCookies: SvgCookies, key: PackKey?, newWidth: Int, newHeight: Int) {
            // A square canvas leaves the entry unchanged.
            if (newWidth != newHeight) {
                val filePath = svgCookies.filePath
                var stickerBmpWidth = 0
                var stickerBmpHeight = 0
                if (svgCookies.isImage) {
                    // A positive resource id takes precedence over the file path or URI; an absent
                    // URI is passed as an empty string.
                    val bmp = if (svgCookies.resId > 0) {
                        BitmapFactory.decodeResource(context.resources, svgCookies.resId)
                    } else {
                        EditableImage.loadBitmapWithListener(
                            filePath,
                            if (svgCookies.uri != null) svgCookies.uri.toString() else "",
                            null,
                            key
                        )
                    }

                    if (bmp != null) {
                        stickerBmpWidth = bmp.width
                        stickerBmpHeight = bmp.height
                    }
                } else {
                    val cmp = SvgLoader.load(context, filePath, svgCookies.uri, svgCookies.resId)
                    if (cmp != null) {
                        val picture = cmp.picture
                        stickerBmpWidth = picture.width
                        stickerBmpHeight = picture.height
                    }
                }
                // A failed decode or load leaves both sizes at zero, which skips the update.
                if (stickerBmpWidth != 0 && stickerBmpHeight != 0) {
                    val x = stickerBmpWidth / newWidth.toFloat()
                    val y = stickerBmpHeight / newHeight.toFloat()
                    // Because the new ratios are compared with the stored ones, a second call with
                    // the same canvas and sticker does not shift the offsets again.
                    if (x.compareTo(svgCookies.x) != 0 || y.compareTo(svgCookies.y) != 0) {
                        val stickerSize = minOf(newWidth, newHeight)
                        val leftOffset = svgCookies.leftOffset
                        val topOffset = svgCookies.topOffset
                        val centerLeftOffset = leftOffset * stickerSize / newWidth
                        val centerTopOffset = topOffset * stickerSize / newHeight
                        // Each offset is first rescaled by the shorter side over the matching
                        // side. Offsets from 0.25 to 0.45 are then shifted by half the gap between
                        // that side and the shorter side, larger offsets by the whole gap, and
                        // smaller or negative offsets not at all. Example at 1000x500: stickerSize
                        // is 500, a leftOffset of 0.3 becomes 0.3*500/1000 = 0.15, correctedOffset
                        // is (500-1000)/2000 = -0.25, so the result is 0.4.
                        if (svgCookies.leftOffset >= 0.25f && svgCookies.leftOffset <= 0.45f) {
                            val correctedOffset = (stickerSize - newWidth) / (newWidth * 2.0f)
                            svgCookies.leftOffset = centerLeftOffset - correctedOffset
                        } else if (svgCookies.leftOffset > 0.45f) {
                            val correctedOffset = (stickerSize - newWidth) / newWidth.toFloat()
                            svgCookies.leftOffset = centerLeftOffset - correctedOffset
                        } else {
                            svgCookies.leftOffset = centerLeftOffset
                        }
                        // The same rules hold vertically. At 1000x500 the height is the shorter
                        // side, so a topOffset of 0.3 or 0.6 keeps its value, because the scale is
                        // 1 and the shift is 0.
                        if (svgCookies.topOffset >= 0.25f && svgCookies.topOffset <= 0.45f) {
                            val correctedOffset = (stickerSize - newHeight) / (newHeight * 2.0f)
                            svgCookies.topOffset = centerTopOffset - correctedOffset
                        } else if (svgCookies.topOffset > 0.45f) {
                            val correctedOffset = (stickerSize - newHeight) / newHeight.toFloat()
                            svgCookies.topOffset = centerTopOffset - correctedOffset
                        } else {
                            svgCookies.topOffset = centerTopOffset
                        }
                        // The new ratios are saved only after the offsets, so they mark this
                        // canvas as already applied for the comparison above.
                        svgCookies.x = x
                        svgCookies.y = y
                    }
                }
            }
        }
    }
}
