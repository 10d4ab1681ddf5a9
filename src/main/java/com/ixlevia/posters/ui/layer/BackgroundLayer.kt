/*
 * Draws and edits a page background through a BackgroundComponent, which the layer builds and
 * fills from the style item when it is constructed. State leaves the layer in two forms. A cookie
 * for history holds geometry divided by the layer width and height. A JSON effect for saving holds
 * gradient coordinates divided by a scale derived from the page width and the bitmap size.
 * Restoring a cookie or a matching history item rewrites a clone of the style item and then hands
 * the cookie to the component, and touches reach the component only while the layer is active.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.view.MotionEvent
import com.google.gson.JsonObject
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.posters.data.cookie.BackgroundCookie
import com.ixlevia.posters.data.style.StyleBackground
import com.ixlevia.posters.history.BackgroundHistoryItem
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.ui.view.VideoView
import com.ixlevia.posters.utils.ColorUtils
import editor.json.EffectBuilder
import kotlin.math.max

class BackgroundLayer(context: Context,
                      styleItem: StyleBackground,
                      width: Int,
                      height: Int,
                      private val pageWidth: Int) : ItemLayer<StyleBackground, BackgroundCookie>(context, styleItem, width, height) {

    val component = BackgroundComponent(context, width, height, pageWidth)

    /**
     * Only takes effect when the component holds a video, in which case draw switches to the
     * component's clear-mode drawing.
     */
    var isFullDraw = false

    init {
        component.applyStyleBackground(styleItem)
    }

    override fun createCookie(withLastOffset: Boolean): BackgroundCookie {
        val rect: RectF = RectF(component.destRect)

        // A non-empty image rect takes precedence over the destination rect as the geometry to
        // store.
        if (!component.imageRect.isEmpty) {
            rect.set(component.imageRect)
        }

        // Stored as fractions of the layer size, so an image left edge at 100 on a 1000 pixel wide
        // layer becomes 0.1.
        val scaledRect = RectF(rect.left / width, rect.top / height, rect.right / width, rect.bottom / height)

        val canvasRatio = width.toFloat() / height
        // Ratio of the larger bitmap side to the larger layer side: a 2000 by 1500 bitmap on a
        // 1000 by 800 layer gives 2.0.
        val imageRatio = max(component.bitmapWidth, component.bitmapHeight) / max(width.toFloat(), height.toFloat())

        // Uses the same remote texture fallback as exportState.
        val textureId = if (component.textureId == -1 && TextureRepository.isRemoteId(styleItem.textureId)) {
            styleItem.textureId
        } else {
            component.textureId
        }

        return BackgroundCookie(
                component.run { ColorUtils.withAlpha(color, alpha) },
                textureId,
                component.path, component.simpleStyleId, component.gradientId,
                scaledRect, component.scale,
                component.zoom / width,
                component.fractionOffsetX / width, component.fractionOffsetY / height,
                canvasRatio, imageRatio,
                component.isVideo,
                styleItem.videoStart, styleItem.videoEnd
        )
    }

    override fun createHistoryItem(event: String): BaseStyleHistoryItem =
            BackgroundHistoryItem(event, styleItem.clone(), isSelected, getCookie())

    override fun applyCookie(cookie: Any) {
        cookie as BackgroundCookie
        // The style item is replaced by a modified clone rather than changed in place.
        styleItem = styleItem.clone().apply {
            path = cookie.path
            // Texture and gradient ids are copied only when the cookie has no path.
            if (path.isEmpty()) {
                textureId = cookie.textureId
                gradientId = cookie.gradientId
            }
            // The video range is copied only for a video cookie, so other cookies keep the current
            // range.
            if (cookie.video) {
                videoStart = cookie.videoStart
                videoEnd = cookie.videoEnd
            }
        }
        component.restoreFromCookie(cookie)
    }

    override fun applyHistoryItem(item: BaseStyleHistoryItem?) {
        // A history item for another background, told apart by uuid, is ignored.
        if (item is BackgroundHistoryItem && item.styleItem.uuid == styleItem.uuid) {
            applyCookie(item.cookie)
        }
    }

    override fun containsTouch(event: MotionEvent): Boolean {
        return component.containsTouch(event)
    }

    override fun handleTouch(event: MotionEvent): Boolean = if (isActive) {
        if (!isInterceptingTouch) {
            component.handleTouch(event)
        } else {
            // While touches are intercepted, move events are refused but other actions such as
            // down and up still reach the component.
            if (event.action == MotionEvent.ACTION_MOVE) {
                false
            } else {
                component.handleTouch(event)
            }
        }
    } else {
        false
    }

    override fun exportState(savePath: Boolean, isForEditor: Boolean): JsonObject {
        val imageRect: RectF = RectF(component.destRect)

        if (!component.imageRect.isEmpty) {
            imageRect.set(component.imageRect)
        }

        val factor: Float = width.toFloat() / pageWidth
        val factor2 = max(component.bitmapWidth, component.bitmapHeight) / max(width.toFloat(), height.toFloat())
        // For example, a 1000 wide layer on a 500 wide page gives 2, and a 2000 pixel bitmap
        // against a 1000 pixel larger side gives another 2, so the scale is 4 and an image left
        // edge at 400 is exported as 100.
        val scale: Float = factor * factor2

        // A remote texture is kept from the style while the component has none of its own
        val textureId = if (component.textureId == -1 &&
                TextureRepository.isRemoteId(styleItem.textureId)) {
            styleItem.textureId
        } else {
            component.textureId
        }

        return EffectBuilder().setColor(ColorUtils.withAlpha(component.color, component.alpha))
                .setTextureId(textureId)
                .setGradientId(component.gradientId)
                .setScale(component.scale)
                .setShaderScale(component.zoom / width)
                .setShaderOffset(component.fractionOffsetX / width, component.fractionOffsetY / height)
                .setGradientCoords(imageRect.left / scale, imageRect.top / scale, imageRect.right / scale, imageRect.bottom / scale)
                .setLayerIndex(styleItem.layerIndex)
                .setPath(component.path)
                .setSimpleStyleId(component.simpleStyleId)
                .setVideoRange(styleItem.videoStart, styleItem.videoEnd)
                .also {
                    // The uuid is written only for the editor export.
                    if (isForEditor) {
                        it.setUuid(styleItem.uuid)
                    }
                }
                .json
    }

    override fun release() {
        super.release()

        // The base release runs first, then the component is destroyed.
        component.destroy()
    }

    override fun draw(canvas: Canvas) {
        if (isComponentEditable && isFullDraw) {
            component.drawWithClearMode(canvas, isSelected)
        } else {
            component.draw(canvas, isSelected)
        }
    }

    fun attachVideoView(videoView: VideoView) {
        component.attachVideoView(videoView)
    }

    fun getOpacity(): Int {
        return component.simpleStyleId
    }

    val isComponentEditable: Boolean
        get() = component.isVideo

    fun refreshComponent() {
        // The component is cleared before the current style item is applied again.
        component.release()
        component.applyStyleBackground(styleItem)
    }

    fun setPageOffset(offset: Int) {
        component.setPageOffset(offset)
        // Changing the page offset also clears the gradient by setting its id to -1.
        component.setGradientId(-1)
    }

    companion object
}
