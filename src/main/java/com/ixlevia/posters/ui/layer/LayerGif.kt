/*
 * Wraps a GifComponent as an editor layer, so that it can be drawn, touched, saved to JSON and
 * restored from history. The constructor scales the style's page coordinates to the view's width
 * and builds the component, and most later calls are passed straight to that component. Cookies
 * carry the layer's state: getCookie fills one from the component and adds this layer's uuid and
 * animation, and applyCookie puts one back. Drawing goes through AnimationRenderer only while an
 * animation is running.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.view.MotionEvent
import com.google.gson.JsonObject
import com.ixlevia.posters.data.cookie.GifCookie
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.GifHistoryItem
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationRenderer
import com.ixlevia.posters.ui.animation.AnimationType
import com.ixlevia.posters.utils.AnimationJsonHelper
import java.io.File

class LayerGif(
    context: Context,
    styleItem: StyleFile,
    width: Int,
    height: Int,
    private var stylePageWidth: Int
) : LayerBase<StyleFile, GifCookie>(context, styleItem, width, height) {

    val component: GifComponent

    private var locked = false
    private var selected = false

    init {
        val path = styleItem.path + styleItem.name
        val uri = styleItem.uri
        // Both x1 and y1 are scaled by the width ratio, so the aspect ratio is kept. For example,
        // a width of 540 with a stylePageWidth of 1080 gives 0.5, and x1 = 200 becomes 100. Only a
        // width is passed, taken from x2 - x1.
        val component = GifComponent(
            context, path, uri,
            styleItem.x1 * (width / stylePageWidth.toFloat()),
            styleItem.y1 * (width / stylePageWidth.toFloat()),
            ((styleItem.x2 - styleItem.x1) * (width / stylePageWidth.toFloat())).toInt(),
            styleItem.angle, styleItem.durationMultiplier,
            width, height
        )
        this.component = component

        styleItem.animation?.let { setAnimation(Animation(it)) }
    }

    override fun release() {
        super.release()
        component.release()
    }

    override fun setLocked(value: Boolean) {
        // Locking only turns off the component's moving; touches still reach it (see
        // onTouchEvent).
        locked = value
        component.setMovable(!value)
    }

    override fun isLocked() = locked

    override fun setSelected(value: Boolean) {
        selected = value
        component.setSelected(value)
    }

    override fun isSelected() = selected

    /**
     * The uuid and animation are written over whatever the component's cookie holds, so a restored
     * cookie always matches this layer.
     */
    override fun getCookie(withLastOffset: Boolean): GifCookie {
        val cookie = component.getCookie(withLastOffset)
        cookie.uuid = getStyleItem().uuid
        cookie.animation = getAnimation()
        return cookie
    }

    fun applyCookie(cookie: Any) {
        val gifCookie = cookie as GifCookie
        val animation = gifCookie.animation?.let { Animation(it) }
        setAnimation(animation)
        component.applyCookie(gifCookie)
    }

    override fun getRotatedBounds(): RectF = component.getRotatedRect().toRectF()

    override fun getBounds() = component.getBounds()

    override fun createHistoryItem(event: String): BaseStyleHistoryItem {
        return GifHistoryItem(event, getStyleItem().clone(), isSelected(), getCookie())
    }

    override fun toJson(savePath: Boolean, isForEditor: Boolean): JsonObject {
        val obj = JsonObject()
        val cookie = getCookie()
        val rect = cookie.rect

        // An empty filePath gives an empty file name and path. Otherwise path keeps everything up
        // to and including the last separator.
        var file = File(cookie.filePath)
        val filename = if (cookie.filePath.isEmpty()) "" else file.name
        var path = ""
        if (cookie.filePath.isNotEmpty()) {
            path = cookie.filePath.substring(0, cookie.filePath.lastIndexOf(File.separator) + 1)
        }

        // Traced: with stylePageWidth 1080 and a width of 540, scale is 2, and rect.left 0.25 is
        // written as 0.25 * 2 * 540 = 270. The y values are multiplied by the height instead.
        val scale = stylePageWidth.toFloat() / getWidth()

        obj.addProperty("x1", rect.left * scale * getWidth())
        obj.addProperty("y1", rect.top * scale * getHeight())
        obj.addProperty("x2", rect.right * scale * getWidth())
        obj.addProperty("y2", rect.bottom * scale * getHeight())
        obj.addProperty("angle", cookie.angle)
        obj.addProperty("file", filename)
        obj.addProperty("path", path)
        obj.addProperty("uri", cookie.uri)
        obj.addProperty("layerIndex", getStyleItem().layerIndex)
        obj.addProperty("isTouchable", isTouchable())
        obj.addProperty("durationMultiplier", cookie.durationMultiplier)
        if (getAnimation() != null) {
            obj.add("animation", AnimationJsonHelper.getGson().toJsonTree(getAnimation()))
        }
        if (isForEditor) {
            obj.addProperty("uuid", getStyleItem().uuid.toString())
        }
        return obj
    }

    override fun draw(canvas: Canvas) {
        val animation = getAnimation()
        // Progress 1f draws the finished, static layer, like the cases with no animation at all.
        if (!isAnimationEnabled() || animation == null || animation.type == AnimationType.NONE || animation.progress == 1f) {
            component.draw(canvas, isSelected(), isPreviewMode(), isExportMode())
            return
        }
        // At progress -1f nothing is drawn.
        if (animation.progress == -1f) return
        // The GIF frame moves forward only after the animation has started (progress above 0).
        if (animation.progress != 0f) component.updateFrame()

        // Render the current frame into the shared animation bitmap
        val bitmap = AnimationRenderer.getCachedBitmap()
        // The shared bitmap is cleared to transparent (color 0) and then holds this frame before
        // render is called. Selection is drawn into it, but preview mode is not.
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.eraseColor(0)
            component.drawContent(Canvas(bitmap), isSelected(), false)
        }

        AnimationRenderer.render(
            animation, animation.progress,
            canvas, getBounds(),
            customRenderer = { component.drawContent(it, false, isPreviewMode()) }
        )
    }

    override fun applyHistoryItem(item: BaseStyleHistoryItem) {
        if (item !is GifHistoryItem) return
        // History items that belong to other layers are ignored. invalidate runs after the cookie
        // is applied so the restored state is shown.
        if (item.styleItem.uuid == getStyleItem().uuid) {
            applyCookie(item.cookie)
            component.invalidate()
        }
    }

    override fun isInside(event: MotionEvent) = component.isInside(event)

    override fun isInsideControls(event: MotionEvent) = component.isInsideControls(event)

    /**
     * A locked layer refuses drags, but other actions still go to the component. In both branches
     * the result is true only if the component handled the event and the layer is active.
     */
    override fun onTouchEvent(event: MotionEvent) = if (isLocked()) {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> false
            else -> component.onTouchEvent(event) && isActive()
        }
    } else {
        component.onTouchEvent(event) && isActive()
    }

    override fun moveBy(dx: Float, dy: Float) {
        component.moveBy(dx, dy)
    }

    companion object
}
