/*
 * Shows a watermark as a layer: a TextComponent drawn through a WatermarkView, with text, scale,
 * color, alpha and an optional animation. The constructor sets up the view from the
 * StyleWatermark. applyCookie, getCookie and toJson move the same fields between the view, the
 * component and the saved forms. createStyleFile turns some watermark ids into a StyleFile placed
 * by page size.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.text.Editable
import android.text.TextWatcher
import com.google.android.gms.clearcut.EWS.ILhqLjCYRfAoP
import com.google.gson.JsonObject
import com.ixlevia.telmelix.utils.DrawFigureBgHelper
import com.ixlevia.telmelix.utils.WatermarkView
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

class LayerWatermark(
    context: Context,
    styleItem: StyleWatermark,
    width: Int,
    height: Int,
    private var pageWidth: Int,
    private var pageHeight: Int,
) : LayerBase<StyleWatermark, WatermarkCookie>(context, styleItem, width, height) {

    val figure = TextComponent(context, width, height, pageWidth, pageHeight)
    private var watermarkView: WatermarkView? = null

    init {
        styleItem.animation?.let { setAnimation(Animation(it)) }
        figure.setShapeType(DrawFigureBgHelper.ShapeType.NONE, false)
        // The third argument is true unless the style gives both alpha and color, and only then
        // are those two values applied to the text.
        watermarkView = WatermarkView(
            figure, styleItem.id,
            styleItem.alpha == null || styleItem.color == null,
            styleItem.text ?: "",
            width, height, styleItem.scale
        )
        if (styleItem.alpha != null && styleItem.color != null) {
            figure.setTextColor(styleItem.color!!, false)
            figure.setTextAlpha(styleItem.alpha!!, false)
        }
        // update is called once, after all the setup above, so the view reflects the final color
        // and alpha.
        watermarkView?.update()
    }

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            // Each text edit is sent to the watermark view as it happens.
            watermarkView?.setText(charSequence.toString())
        }

        override fun afterTextChanged(editable: Editable) {}
    }

    fun applyCookie(cookie: Any) {
        val watermarkCookie = cookie as WatermarkCookie
        // All fields are set first and update runs once at the end, as in the constructor.
        watermarkView?.setText(watermarkCookie.text)
        watermarkView?.setScale(watermarkCookie.scale)
        figure.setTextColor(watermarkCookie.textColor, false)
        figure.setTextAlpha(watermarkCookie.textAlpha, false)
        val animation = watermarkCookie.animation?.let { Animation(it) }
        setAnimation(animation)
        watermarkView?.update()
    }

    /**
     * Bounds always start at the origin. When the view is missing, the default bounds are used
     * instead.
     */
    override fun getBounds() = watermarkView?.let { RectF(0f, 0f, it.width, it.height) } ?: getDefaultBounds()

    override fun createHistoryItem(event: String): BaseStyleHistoryItem {
        return WatermarkHistoryItem(event, getStyleItem().clone(), isSelected(), getCookie())
    }

    /**
     * The empty second argument matches the empty "logo" written by toJson. A missing view gives
     * the text "" and a scale of 1f.
     */
    override fun getCookie(withLastOffset: Boolean) = WatermarkCookie(
        getStyleItem().id, "",
        figure.getTextAlpha(), figure.getTextColor(),
        pageWidth, pageHeight,
        watermarkView?.getText() ?: "",
        watermarkView?.getScale() ?: 1f,
        getStyleItem().uuid, getAnimation()
    )

    override fun applyHistoryItem(item: BaseStyleHistoryItem) {
        if (item !is WatermarkHistoryItem) return
        if (item.styleItem.uuid == getStyleItem().uuid) {
            applyCookie(item.cookie)
        }
    }

    override fun toJson(savePath: Boolean, isForEditor: Boolean): JsonObject {
        val obj = JsonObject()
        obj.addProperty("id", getStyleItem().id)
        obj.addProperty("logo", "")
        obj.addProperty("text", watermarkView?.getText() ?: "")
        obj.addProperty("textColor", figure.getTextColor())
        obj.addProperty("textAlpha", figure.getTextAlpha())
        obj.addProperty("scale", watermarkView?.getScale() ?: 1.0f)
        obj.addProperty("layerIndex", getStyleItem().layerIndex)
        obj.addProperty("isTouchable", isTouchable())
        // Unlike LayerGif, the animation key is always written. With no animation, Gson's
        // toJsonTree gives a JSON null.
        obj.add("animation", AnimationJsonHelper.getGson().toJsonTree(getAnimation()))
        if (isForEditor) {
            obj.addProperty("uuid", getStyleItem().uuid.toString())
        }
        return obj
    }

    override fun draw(canvas: Canvas) {
        val animation = getAnimation()
        // A null watermarkView also takes this branch, and the safe call then draws nothing.
        if (!isAnimationEnabled() || animation == null || animation.type == AnimationType.NONE || animation.progress == 1f || watermarkView == null) {
            watermarkView?.draw(canvas)
            return
        }
        if (animation.progress == -1f) return

        AnimationRenderer.render(
            animation, animation.progress,
            canvas, getBounds(),
            customRenderer = { watermarkView?.draw(it) }
        )
    }

    fun createStyleFile(): StyleFile? {
        return when (getStyleItem().id) {
            // Makes a square with sides of 2 * side, centred horizontally, whose bottom edge is at
            // 87% of the height. On a 1080x1920 page, side = 54, which gives x from 486 to 594 and
            // y from 1562.4 to 1670.4.
            9 -> {
                val side = min(pageHeight, pageWidth) * 0.05f
                StyleFile(ILhqLjCYRfAoP.WFlknUmDeSP, "", getStyleItem().packId, "",
                    pageWidth * 0.5f - side, pageHeight * 0.87f - side * 2,
                    pageWidth * 0.5f + side, pageHeight * 0.87f
                )
            }
            // The logo's height is 7% of the page width, placed 7% down the page. On 1080x1920, x
            // runs from 32.4 to 108 and y from 134.4 to 210.
            10 -> StyleFile("logo.svg", "", getStyleItem().packId, "",
                pageWidth * 0.03f, pageHeight * 0.07f,
                pageWidth * 0.1f, pageWidth * 0.07f + pageHeight * 0.07f
            )
            else -> null
        }
    }
}
