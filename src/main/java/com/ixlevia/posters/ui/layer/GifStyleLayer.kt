/*
 * Wraps a GIF renderer as an editable poster layer, turning between the page coordinates stored in
 * a StyleFile and the view's pixel coordinates. Touch, movement, selection and locking are all
 * passed on to the GifLayer renderer, which owns the geometry and playback. Layer state travels as
 * a GifCookie: createCookie builds one from the renderer, and applyCookie or applyHistoryItem push
 * one back for undo and redo. Drawing either goes straight to the renderer or through
 * AnimationRenderer when an entry animation is in progress, and exportState writes the state back
 * out as page-unit JSON.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.view.MotionEvent
import com.google.android.exoplayer2.metadata.scte35.FqV.uEevueBjWRHRtL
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

class GifStyleLayer
    constructor(context : Context, styleItem : StyleFile, width : Int, height : Int, private var pageWidth : Int) :
    BaseLayer
        <StyleFile, GifCookie>(context, styleItem, width, height) {
    val renderer: GifLayer
    private var editing: Boolean = false
    private var locked: Boolean = false

    init {
        // Page units become pixels through the factor width / pageWidth; with width 1080 and
        // pageWidth 540, x1 = 100 becomes 200 px, and the renderer's width is that factor times x2
        // - x1.
        this.renderer = GifLayer(context, styleItem.path + styleItem.name,
                styleItem.uri, width.toFloat() / pageWidth * styleItem.x1.toFloat(), width.toFloat() / pageWidth *
                styleItem.y1.toFloat(), ((width.toFloat() / pageWidth) * (styleItem.x2 - styleItem.x1)).toInt(),
                styleItem.angle, styleItem.durationMultiplier, width, height)
        val animation = styleItem.animation
        if (animation != null) {
            this.animation = Animation(animation)
        }
    }



    override fun containsTouch(event: MotionEvent): Boolean {
        return renderer.containsTouch(event)
    }

    override fun handleTouchUp(event: MotionEvent): Boolean {
        return renderer.isOnHandle(event)
    }


    override fun handleTouch(event: MotionEvent): Boolean {
        return if (isInterceptingTouch) {
            // While locked, ACTION_MOVE returns false before the renderer sees it, because &&
            // stops at the first false, so a locked layer cannot be dragged but still gets down
            // and up events.
            event.action != MotionEvent.ACTION_MOVE && renderer.onTouchEvent(event) && isPressed
        } else {
            renderer.onTouchEvent(event) && isPressed
        }
    }

    override fun applyHistoryItem(item: BaseStyleHistoryItem?) {
        // History items for other layers or other item types are ignored, so one history stack can
        // be offered to every layer.
        if (item is GifHistoryItem && item.styleItem.uuid == styleItem.uuid) {
            applyCookie(item.cookie)
            renderer.notifyChanged()
        }
    }

    override fun applyCookie(cookie: Any) {
        // A cookie of any other type makes this cast throw, and a null animation in the cookie
        // clears the current one instead of keeping it.
        cookie as GifCookie
        val animation = cookie.animation
        val anim =
        if (animation != null) {
            Animation(animation)
        } else null
        this.animation = anim
        renderer.applyCookie(cookie)
    }

    override var isSelected: Boolean
        get() = editing
        set(value) {
            editing = value
            // Selection also switches the renderer's time looping on or off.
            renderer.setTimeLoop(value)
        }

    override fun release() {
        super.release()
        renderer.removeAllObservers()
    }

    override fun draw(canvas: Canvas) {
        val animation = this.animation
        // Normal drawing is used when the layer is not hidden, has no real animation, or has
        // finished (progress 1); progress -1 draws nothing at all.
        if (!isHidden || animation == null || animation.type === AnimationType.NONE || animation.progress == 1f) {
            renderer.draw(canvas, isSelected, isBusy, hasVideoRange)
            return
        } else if (animation.progress == -1f) {
            return
        }
        if (animation.progress != 0f) {
            renderer.updateFrameTime()
        }
        // The shared cached bitmap is cleared and redrawn before render so it holds this layer's
        // current frame.
        var bitmap = AnimationRenderer.getCachedBitmap()
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.eraseColor(Color.TRANSPARENT)
            val tempCanvas = Canvas(bitmap)
            renderer.draw(tempCanvas, isSelected, false)
        }
        AnimationRenderer.render(
            animation, animation.progress, canvas, contentBounds
        ) { tempCanvas -> renderer.draw(tempCanvas, false, isBusy) }
    }

    override var isInterceptingTouch: Boolean
        get() {
            return locked
        }
        set(value) {
            locked = value
            // Locking hides the renderer's guides, and unlocking shows them again.
            renderer.setShowGuides(!value)
        }

    override fun onMove(dx: Float, dy: Float) {
        renderer.moveBy(dx, dy)
    }

    override fun exportState(savePath: Boolean, isForEditor: Boolean): JsonObject {
        val json = JsonObject()
        val cookie = createCookie()
        val rect = cookie.rect
        val file = File(cookie.path)
        // Since (pageWidth / width) * width equals pageWidth, x is scaled by pageWidth alone; with
        // pageWidth 540, width 1080, height 1920 and left 0.5, x1 is 270 and top 0.5 gives y1 960.
        val x1: Float = rect.left * (pageWidth.toFloat() / width) * width
        val y1: Float = rect.top * (pageWidth.toFloat() / width) * height
        val x2: Float = rect.right * (pageWidth.toFloat() / width) * width
        val y2: Float = rect.bottom * (pageWidth.toFloat() / width) * height
        // An empty path yields an empty file name, not the name of a File built from "".
        val name = if (cookie.path.length == 0) "" else file.name
        // Directory part of the path, including the trailing separator
        val path = if (cookie.path.isEmpty()) "" else cookie.path.substring(
            0,
            cookie.path.lastIndexOf(File.separator) + 1
        )
        json.addProperty("x1", x1)
        json.addProperty("y1", y1)
        json.addProperty(uEevueBjWRHRtL.DhtxGqWvAZt, x2)
        json.addProperty("y2", y2)
        json.addProperty("angle", cookie.angle)
        json.addProperty("file", name)
        json.addProperty("path", path)
        json.addProperty("uri", cookie.uri)
        json.addProperty("layerIndex", styleItem.layerIndex)
        json.addProperty("isTouchable", isTouchable)
        json.addProperty("durationMultiplier", cookie.durationMultiplier)
        if (animation != null) {
            val animationElement = AnimationJsonHelper.getGson().toJsonTree(animation)
            json.add("animation", animationElement)
        }
        // The uuid is written only for editor exports, where the layer must be matched again
        // later.
        if (isForEditor) {
            json.addProperty("uuid", styleItem.uuid.toString())
        }
        return json
    }

    override fun createCookie(withLastOffset: Boolean): GifCookie {
        // The renderer supplies the geometry and playback fields; the layer adds its own uuid and
        // the current animation, which applyHistoryItem and applyCookie rely on.
        val cookie = renderer.toCookie(withLastOffset)
        cookie.uuid = styleItem.uuid
        cookie.animation = animation
        return cookie
    }

    override fun createHistoryItem(event: String): BaseStyleHistoryItem {
        return GifHistoryItem(event, styleItem.clone(), isSelected, createCookie())
    }

    override val clipBounds: RectF
        get() {
            return renderer.transform.boundsRect
        }

    override val contentBounds: RectF
        get() {
            return renderer.boundsRect
        }

    companion object
}
