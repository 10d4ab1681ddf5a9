/*
 * Draws sticker miniatures into square bitmaps whose side depends on the screen width and the
 * sticker column count. provide picks a background color, allocates the bitmap and passes it to
 * drawSticker, which fills the color first. An installed sticker is then drawn from cookies, taken
 * from the shared svgCache when present or tinted with the theme sticker color otherwise. A
 * sticker that is not installed is drawn from its URI, resource or files through the colorizer
 * callback. svgCache and the colorizer live in the companion, so every instance shares them, and
 * getCookies exposes cached entries.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import app.glide.bitmap.WatermarkDrawer
import app.math.roundFloatToInt
import app.model.MiniatureModelPi
import app.overlay.StickerRenderer
import app.resources.ColorRes
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MultiClipart
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.HackBitmapFactory
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.StickersStore
import logging.Logger2

class CookieProvider : BitmapProvider<MiniatureModelPi> {
    /**
     * Zero means the size has not been computed yet; see canvasSize.
     */
    private var cachedSize = 0
    private var drawer: StickerRenderer.StickerCallback? = null
    /**
     * Orientation at the time cachedSize was last computed, so that a rotation forces a
     * recalculation.
     */
    private var orientation = 0

    init {
        orientation = AppCore.getAppContext().resources.configuration.orientation
    }

    /**
     * Fills svgCache for an id at most once, and only when the DEFAULT_STICKERS_ARE_COLORED
     * preference is set; otherwise that id stays uncached.
     */
    private fun colorStickerIfNeeded(id: Int, color: Int) {
        if (svgCache[id] == null) {
            val preferences = AppCore.getPreferences()
            if (preferences.getBoolean("DEFAULT_STICKERS_ARE_COLORED")) {
                val cookies = SvgCookies(id)
                cookies.newColor = color

                cookies.x = 0.5f
                cookies.y = 0.5f
                // With x and y at 0.5, both offsets become (1 - 0.5) / 2 = 0.25.
                cookies.leftOffset = (1f - cookies.x) / 2f
                cookies.topOffset = (1f - cookies.y) / 2f

                svgCache[id] = cookies
            }
        }
    }

    fun drawSticker(completeBmp: Bitmap, id: Int, color: Int) {
        val canvas = Canvas(completeBmp)
        canvas.drawColor(color)

        val clipart = StickersStore.getInstance().getClipart(id)

        if (StickersStore.isStickerInstalled(id)) {
            colorStickerIfNeeded(id, color)

            val cookies = svgCache[id]
            val clipartCookies = SvgCookies(clipart.getId())

            if (cookies != null) {
                // Cached cookies are copied, and their position and offsets are reset to zero, so
                // the miniature ignores the placement stored in the cache.
                clipartCookies.copy(cookies)
                clipartCookies.x = 0.0f
                clipartCookies.y = 0.0f
                clipartCookies.leftOffset = 0.0f
                clipartCookies.topOffset = 0.0f
            } else {
                clipartCookies.newColor = ResourceUtils.resolveThemeAttr(AppCore.getAppContext(), ColorRes.stickerColor)
            }
            clipartCookies.isImage = clipart.isImage
            clipartCookies.resId = clipart.resId

            StickerRenderer.drawStickerSimple(canvas, clipartCookies)
        } else {
            try {
                val cookie = SvgCookies(clipart.getId())
                if (clipart.getUri() != null && clipart.getUri().length > 0) {
                    cookie.uri = Uri.parse(clipart.getUri())
                }
                cookie.resId = clipart.getResId()
                cookie.isImage = clipart.isImage
                if (clipart is MultiClipart) {
                    cookie.setFileRootPath(clipart.getPath())
                    cookie.fileNames = clipart.fileNames
                } else {
                    cookie.filePath = clipart.getPath()
                }

                StickerRenderer.drawStickerWithCallback(canvas, cookie, getDrawer())
            } catch (e: Exception) {
                // On a rendering error the bitmap goes to HackBitmapFactory.free and no watermark
                // is drawn.
                Logger2.error(e)
                HackBitmapFactory.free(completeBmp)
                return
            }
        }

        // The watermark is labelled with the clipart id and is drawn only when
        // FeatureFlags.FULL_VERSION is set.
        if (FeatureFlags.FULL_VERSION) {
            WatermarkDrawer.drawWatermark(clipart.getId().toString(), completeBmp)
        }
    }

    override fun provide(model: MiniatureModelPi): Bitmap {
        // The value from getStickerPosition is used as the background color, and 0 falls back to
        // the theme's sticker background color.
        var color = StickersStore.getInstance().getStickerPosition(model.id)
        if (color == 0) {
            color = ResourceUtils.resolveThemeAttr(AppCore.getAppContext(), ColorRes.stickerBackgroundColor)
        }

        val size = canvasSize
        val bmp = HackBitmapFactory.alloc(size, size, Bitmap.Config.ARGB_8888)!!
        drawSticker(bmp, model.id, color)
        return bmp
    }

    /**
     * Lazily takes the shared colorizer, which sets each sticker's newColor to the theme sticker
     * color.
     */
    fun getDrawer(): StickerRenderer.StickerCallback? {
        if (drawer == null) {
            drawer = colorizer
        }

        return drawer
    }

    /**
     * The side is 0.8 of the screen width divided by the sticker column count; for example, 1080
     * px and 4 columns give 216. The value is cached until the orientation changes.
     */
    val canvasSize: Int
        get() {
            val newOrientation = AppCore.getAppContext().resources.configuration.orientation
            val forceUpdate = orientation != newOrientation
            if (cachedSize == 0 || forceUpdate) {
                orientation = newOrientation
                val res = AppCore.getAppContext().resources
                cachedSize = roundFloatToInt(
                    0.8f * res.displayMetrics.widthPixels
                            / res.getInteger(R.integer.sticker_columns)
                )
            }

            return cachedSize
        }

    companion object {
        private val instance: CookieProvider = CookieProvider()
        /**
         * An insertion-ordered map from sticker id to colored cookies, filled only by
         * colorStickerIfNeeded.
         */
        private val svgCache: MutableMap<Int, SvgCookies> = LinkedHashMap()
        private val colorizer: StickerRenderer.StickerCallback = StickerRenderer.StickerCallback { cookies ->
            cookies.newColor = ThemeUtils.getAttributeColor(AppCore.getAppContext(), ColorRes.stickerColor)
        }

        @JvmStatic
        fun getInstance(): CookieProvider {
            return instance
        }

        fun getCookies(id: Int): SvgCookies? {
            return svgCache[id]
        }
    }
}
