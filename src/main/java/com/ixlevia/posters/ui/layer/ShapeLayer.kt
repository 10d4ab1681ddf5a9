/*
 * Wraps a shape style item as a poster layer whose geometry, drawing and touch handling all live
 * in one ShapeComponent. Selection toggles the component's controls. Drawing goes through
 * AnimationRenderer only for a hidden layer with an existing animation. State moves in and out
 * through cookies, history items and a hand-built JSON object whose coordinates are fractions of
 * layer size.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.view.MotionEvent
import com.google.gson.JsonObject
import com.ixlevia.posters.data.cookie.ShapeCookie
import com.ixlevia.posters.data.style.StyleShape
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.ShapeHistoryItem
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationRenderer
import com.ixlevia.posters.utils.AnimationJsonHelper

class ShapeLayer(context: Context, styleItem: StyleShape, width: Int, height: Int, private var pageWidth: Int,
                 private var pageHeight: Int) : BaseLayer<StyleShape, ShapeCookie>(context, styleItem, width, height) {
    val shape = ShapeComponent(context, styleItem, width, height)
    private var active = false

    init {
        uuid = styleItem.uuid
        // The style's animation is wrapped in a new Animation object instead of being used
        // directly.
        styleItem.animation?.let { animation = Animation(it) }
    }

    override val contentBounds: RectF
        get() = shape.bounds

    override val innerBounds: RectF
        get() = shape.bounds

    override var isSelected: Boolean
        get() = active
        set(value) {
            active = value
            shape.setControlsVisible(value)
        }

    override fun draw(canvas: Canvas) {
        val animation = this.animation
        // Only a hidden layer with an animation can take the animated path; every visible layer
        // draws normally.
        if (isHidden && animation != null) {
            if (animation.isAnimationExist) {
                if (!animation.isSupportMultiAnimation) {
                    // A finished single animation (progress 1) draws the shape in its final state,
                    // while progress -1 draws nothing.
                    if (animation.progress == 1f) {
                        shape.drawWithFlags(canvas, isSelected, isClipped, hasVideoRange)
                        return
                    }
                }
                if (animation.progress == -1f) {
                    return
                }
                // The renderer receives the bounds, previewBitmap and a lambda that draws the
                // shape onto the canvas it supplies.
                AnimationRenderer.draw(animation, canvas, shape.bounds, previewBitmap) { shape.draw(it) }
            } else {
                shape.drawWithFlags(canvas, isSelected, isClipped, hasVideoRange)
            }
        } else {
            shape.drawWithFlags(canvas, isSelected, isClipped, hasVideoRange)
        }
    }

    override fun onMove(dx: Float, dy: Float) {
        shape.translate(dx, dy)
    }

    override fun containsTouch(event: MotionEvent): Boolean {
        return shape.isInside(event)
    }

    override fun handleTouchUp(event: MotionEvent): Boolean {
        // A touch on either a corner or a side handle counts.
        return shape.isOnAnyHandle(event) || shape.isOnSideHandle(event)
    }

    override fun handleTouch(event: MotionEvent): Boolean {
        // Intercepting layers skip move events and never report consumption. Otherwise an event
        // counts as consumed only when the component handled it and the layer is pressed; hidden
        // state is not checked here.
        if (isInterceptingTouch) {
            // handled here, but the event is not reported as consumed
            if (event.action != MotionEvent.ACTION_MOVE) {
                if (shape.onTouchEvent(event)) {
                    isPressed
                }
            }
        } else {
            if (shape.onTouchEvent(event)) {
                if (isPressed) return true
            }
        }
        return false
    }

    override fun applyHistoryItem(item: BaseStyleHistoryItem?) {
        if (item is ShapeHistoryItem) {
            if (item.styleItem.uuid == styleItem.uuid) {
                applyCookie(item.cookie)
                // The animation is set separately because applyCookie only forwards the cookie to
                // the shape.
                animation = item.cookie.animation
            }
        }
    }

    override fun applyCookie(cookie: Any) {
        // Any other cookie type is silently ignored.
        if (cookie is ShapeCookie) {
            shape.applyCookie(cookie)
        }
    }

    override fun createCookie(withLastOffset: Boolean): ShapeCookie {
        val cookie = shape.toCookie()
        // The layer's own uuid and animation overwrite whatever the component put in the cookie.
        cookie.uuid = uuid
        cookie.animation = animation
        return cookie
    }

    override fun createHistoryItem(event: String) = ShapeHistoryItem(event, styleItem.clone(), isSelected, createCookie())

    override fun exportState(savePath: Boolean, isForEditor: Boolean): JsonObject {
        val json = JsonObject()
        val bounds = RectF(shape.bounds)

        json.addProperty("shapeType", styleItem.type)
        // Edges are fractions of layer size. borderSize is divided by width only, so 10 px on a
        // 500-wide layer becomes 0.02, while angle and cornerRadius are written raw.
        json.addProperty("x1", bounds.left / width)
        json.addProperty("y1", bounds.top / height)
        json.addProperty("x2", bounds.right / width)
        json.addProperty("y2", bounds.bottom / height)
        json.addProperty("angle", shape.angle)
        json.addProperty("shapeColor", shape.shapeColor)
        json.addProperty("shapeAlpha", shape.shapeAlpha)
        json.addProperty("borderColor", shape.borderColor)
        json.addProperty("borderAlpha", shape.borderAlpha)
        json.addProperty("borderSize", shape.borderSize / width)
        json.addProperty("cornerRadius", shape.cornerRadius)
        animation?.let {
            json.add("animation", AnimationJsonHelper.getGson().toJsonTree(it))
        }
        json.addProperty("layerIndex", styleItem.layerIndex)
        if (isForEditor) {
            // The uuid is written as a string, and only for editor exports.
            json.addProperty("uuid", styleItem.uuid.toString())
        }

        return json
    }

    companion object
}
