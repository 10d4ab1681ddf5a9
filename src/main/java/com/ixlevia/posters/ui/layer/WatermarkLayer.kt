/*
 * A canvas layer that draws a watermark's text through a TextRenderer styled by a
 * PosterTextComponent, and can describe where a logo goes. Construction builds the renderer from
 * the style item and applies color and alpha only when both are given. Cookies restore text,
 * scale, color, alpha and animation, and history items are applied only when their uuid matches
 * this layer's style. exportState and createCookie read those values back from the renderer and
 * the color component, falling back to empty text and scale 1.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.text.Editable
import android.text.TextWatcher
import com.google.gson.JsonObject
import com.ixlevia.telmelix.utils.DrawFigureBgHelper
import com.ixlevia.telmelix.utils.TextRenderer
import com.ixlevia.posters.data.cookie.WatermarkCookie
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.data.style.StyleWatermark
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.WatermarkHistoryItem
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationRenderer
import com.ixlevia.posters.ui.animation.AnimationType
import com.ixlevia.posters.utils.AnimationJsonHelper
import kotlin.math.min

class WatermarkLayer(
        context: Context,
        styleItem: StyleWatermark,
        width: Int,
        height: Int,
        private var pageWidth: Int,
        private var pageHeight: Int
) : BaseLayer<StyleWatermark, WatermarkCookie>(context, styleItem, width, height) {
    /**
     * Holds the text color and alpha state; it is handed to the renderer and read back by
     * exportState and createCookie.
     */
    private val colorSettings: PosterTextComponent = PosterTextComponent(context, width, height,
            pageWidth, pageHeight)
    private var textLayer: TextRenderer? = null
    /**
     * Copies each edit into the renderer's text without calling refresh; the before and after
     * callbacks do nothing.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            textLayer?.text = s.toString()
        }

        override fun afterTextChanged(s: Editable) {

        }

    }
    init {
        styleItem.animation?.let {
            this.animation = Animation(it)
        }
        // Shape NONE means no background figure is set behind the watermark text.
        colorSettings.setShapeType(DrawFigureBgHelper.ShapeType.NONE, false)
        // Text keeps its default look unless both color and alpha are given
        val isDefaultText = !(styleItem.textAlpha != null
                && styleItem.textColor != null)

        textLayer = TextRenderer(
                colorSettings,
                styleItem.id,
                isDefaultText,
                styleItem.text ?: "",
                width,
                height,
                styleItem.scale)

        // This mirrors the isDefaultText check, so custom color and alpha are applied exactly when
        // the renderer was told the text is not default.
        if (styleItem.textAlpha != null && styleItem.textColor != null) {
            colorSettings.applyStrokeColor(styleItem.textColor!!, false)
            colorSettings.setTextAlpha(styleItem.textAlpha!!, false)
        }

        // Refresh runs last, after any color and alpha have been applied.
        textLayer!!.refresh()
    }

    /**
     * Items of other types, or for a different layer's uuid, are ignored.
     */
    override fun applyHistoryItem(item: BaseStyleHistoryItem?) {
        if (item is WatermarkHistoryItem) {
            if (item.styleItem.uuid == styleItem.uuid) {
                applyCookie(item.cookie)
            }
        }
    }

    override fun applyCookie(cookie: Any) {
        cookie as WatermarkCookie
        textLayer?.text = cookie.text
        textLayer?.setScale(cookie.scale)
        colorSettings.applyStrokeColor(cookie.textColor, false)
        colorSettings.applyShadow(cookie.textAlpha, false)
        // A null animation in the cookie clears any animation the layer had.
        val animation = cookie.animation?.let { animation -> Animation(animation) }
        this.animation = animation
        textLayer?.refresh()
    }

    override fun draw(canvas: Canvas) {
        // The animated path needs all of these: hidden, an animation that is not NONE, progress
        // not yet 1, and a renderer. At progress -1 nothing is drawn. At 0.5 the text is drawn
        // through AnimationRenderer into contentBounds. Every other case draws the text directly.
        if (isHidden && animation != null && animation!!.type !=
                AnimationType.NONE && animation!!.progress != 1f && textLayer != null) {
            if (animation!!.progress == -1f) return
            AnimationRenderer.render(
                    animation!!, animation!!.progress, canvas, contentBounds
            ) { c -> textLayer?.draw(c) }
        } else {
            textLayer?.draw(canvas)
        }
    }

    /**
     * The logo is always exported as an empty string, and a null animation becomes a JSON null.
     * The uuid is added only for the editor.
     */
    override fun exportState(savePath: Boolean, isForEditor: Boolean): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("id", styleItem.id)
        jsonObject.addProperty("logo", "")
        jsonObject.addProperty("text", textLayer?.text ?: "")
        jsonObject.addProperty("textColor", colorSettings.getTextColor2())
        jsonObject.addProperty("textAlpha", colorSettings.getTextColorAlpha())
        jsonObject.addProperty("scale", textLayer?.scale ?: 1f)
        jsonObject.addProperty("layerIndex", styleItem.layerIndex)
        jsonObject.addProperty("isTouchable", isTouchable)
        jsonObject.add("animation",
                AnimationJsonHelper.getGson().toJsonTree(animation))

        if (isForEditor) {
            jsonObject.addProperty("uuid", styleItem.uuid.toString())
        }
        return jsonObject
    }

    val colorController: PosterTextComponent
        get() {
            return colorSettings
        }

    /**
     * Uses the renderer's own size anchored at the origin, falling back to the base bounds when
     * there is no renderer.
     */
    override val contentBounds: RectF
        get() {
            textLayer?.let {
                return RectF(0f, 0f, it.width.toFloat(), it.height.toFloat())
            }
            return bounds
        }

    override fun createCookie(withLastOffset: Boolean): WatermarkCookie {
        return WatermarkCookie(
                styleItem.id,
                "",
                colorSettings.getTextColorAlpha(),
                colorSettings.getTextColor2(),
                pageWidth,
                pageHeight,
                textLayer?.text ?: "",
                textLayer?.scale ?: 1f,
                styleItem.uuid,
                animation
        )
    }

    // Logo placement depends on the watermark style id
    fun createLogoStyleFile(): StyleFile? {
        // Only ids 9 and 10 get a logo. For id 9 on a 1000x2000 page, size is 50, giving a 100x100
        // square from (450,1640) to (550,1740), centered horizontally with its bottom at 87% of
        // the height. For id 10, both sides derive from pageWidth, so a 1000-wide page gives a
        // 70x70 square from (30,140) to (100,210).
        return when (styleItem.id) {
            9 -> {
                val size = min(pageHeight, pageWidth) * 0.05f
                val left = pageWidth * 0.5f - size
                val top = pageHeight * 0.87f - size * 2
                val right = pageWidth * 0.5f + size
                val bottom = pageHeight * 0.87f
                StyleFile("logo.svg", "", styleItem.logo, "", left, top, right, bottom)
            }
            10 -> {
                val left = pageWidth * 0.03f
                val top = pageHeight * 0.07f
                val right = pageWidth * 0.1f
                val bottom = top + pageWidth * 0.07f
                StyleFile("logo.svg", "", styleItem.logo, "", left, top, right, bottom)
            }
            else -> null
        }
    }

    /**
     * The history item stores a cloned style item together with a cookie of the current state.
     */
    override fun createHistoryItem(event: String): BaseStyleHistoryItem {
        return WatermarkHistoryItem(event, styleItem.clone(), isSelected, createCookie())
    }
}
