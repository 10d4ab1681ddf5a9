package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import com.google.gson.JsonElement
import com.ixlevia.clipstudio.data.Interval
import com.ixlevia.posters.data.style.StyleItem
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.data.cookie.LayerCookie
import java.util.UUID

/**
 * Base for all poster layers. Subclasses draw themselves and convert their state to and from
 * cookies and history items.
 */
@Suppress("TooManyFunctions", "LongParameterList")
abstract class BaseLayer<T : StyleItem, E : LayerCookie>(
        val context: Context,
        var styleItem: T,
        val width: Int,
        val height: Int
) {

    private val rect = Rect()

    open var isHidden: Boolean = false

    open var isSelected: Boolean = false

    open var interval: Interval? = null

    var isTouchable: Boolean = styleItem.isTouchable

    /**
     * A page index of -1 means the style item belongs to no page.
     */
    val offPage: Boolean
        get() = styleItem.pageIndex == -1

    open var isBusy: Boolean = false

    open var isInterceptingTouch: Boolean = false

    open var isLocked: Boolean = false

    open var isEditable: Boolean = false

    var isPressed: Boolean = false

    /**
     * Set while a touch is on one of the layer's handles; the layer is then drawn and touched alone.
     */
    var isClipped: Boolean = false

    /**
     * A layer with an interval is shown only for that part of the page's video.
     */
    val hasVideoRange: Boolean
        get() = interval != null

    var isModified: Boolean = false

    var isActive: Boolean = false

    var isHighlighted: Boolean = false

    var isDirty: Boolean = false

    var uuid: UUID = UUID.randomUUID()

    var bounds: RectF = RectF()

    open var animation: Animation? = null

    var previewBitmap: Bitmap? = null
        private set

    var cachedBitmap: Bitmap? = null

    open val duration: Int
        get() = animation?.duration ?: 0

    /**
     * An SVG element whose sticker id is still -1.
     */
    val isUnplacedSticker: Boolean
        get() = this is SvgLayerElement && styleItem.stickerId == -1

    /**
     * Watermark, background and fill layers can never be removed. A photo layer can be removed only
     * while it holds a photo.
     */
    val isRemovable: Boolean
        get() = this !is WatermarkLayer && this !is BackgroundLayer && this !is FillLayer &&
                (this !is PhotoLayer || !isSourceEmpty())

    /**
     * Watermark, background, fill and non-free photo layers are no snap targets, so a layer among
     * them does not snap to the others either.
     */
    val isAttachable: Boolean
        get() = this !is WatermarkLayer && this !is BackgroundLayer && this !is FillLayer &&
                (this !is PhotoLayer || isFreePhoto)

    open fun exportState(savePath: Boolean, isForEditor: Boolean = false): JsonElement? = null

    open val touchBounds: RectF
        get() = contentBounds

    val isInTextEdit: Boolean
        get() = this is FillLayer && isColorFill

    open fun handleTouch(event: MotionEvent): Boolean = false

    open fun handleTouchUp(event: MotionEvent): Boolean = false

    open fun dispatchTouch(event: MotionEvent): Boolean = handleTouch(event)

    abstract fun draw(canvas: Canvas)

    open fun drawExtras(canvas: Canvas) { }

    abstract fun createCookie(withLastOffset: Boolean = false): E

    fun getCookie(withLastOffset: Boolean = false): E = createCookie(withLastOffset)

    abstract fun createHistoryItem(event: String): BaseStyleHistoryItem

    open fun applyCookie(cookie: Any) { }

    open fun applyHistoryItem(item: BaseStyleHistoryItem?) { }

    open fun restoreHistory(item: BaseStyleHistoryItem) {
        applyHistoryItem(item)
    }

    /**
     * When a history item has a parent, the parent's state is restored instead of the item's own.
     */
    open fun applyHistoryState(historyItem: BaseStyleHistoryItem) {
        applyHistoryItem(historyItem.parent as? BaseStyleHistoryItem ?: historyItem)
    }

    open fun release() { }

    open val contentBounds: RectF
        get() = bounds

    open val clipBounds: RectF
        get() = bounds

    open val renderBounds: RectF
        get() = contentBounds

    open val innerBounds: RectF
        get() = contentBounds

    open fun containsTouch(event: MotionEvent): Boolean = bounds.contains(event.x, event.y)

    open fun setLayerIndex(index: Int) {
        styleItem.layerIndex = index
    }

    fun updatePreviewBitmap(previewWidth: Int, previewHeight: Int) {
        previewBitmap = createBitmap(previewWidth, previewHeight)

        // For text layers, cachedBitmap feeds line animations. An unrotated text (leading holds
        // the angle) reuses the preview; otherwise it is rendered with the text alpha at 0.
        if (this is PosterTextLayer) {
            val isInitTime = textComponent.leading == 0f
            if (isInitTime) {
                cachedBitmap = previewBitmap
            } else {
                val alpha = textComponent.alphaValue.toFloat()
                textComponent.applyAlpha(0f, true)

                cachedBitmap = createBitmap(previewWidth, previewHeight)

                // Puts back the alpha saved before the transparent render.
                textComponent.applyAlpha(alpha, true)
            }
        }
    }

    open fun onMove(dx: Float, dy: Float) { }

    /**
     * Draws the layer into a bitmap which is enlarged by the parts of the render bounds
     * lying outside of [width] x [height].
     */
    protected open fun createBitmap(width: Int, height: Int): Bitmap {
        val renderBounds = renderBounds
        val bitmapWidth = width.toFloat()
        val bitmapHeight = height.toFloat()

        // Grows the bitmap by whatever sticks out on each side. For example, width 100 with render
        // bounds -10..120 gives 100 + 10 + 20 = 130. The size is truncated by toInt().
        val newWidth = bitmapWidth - (if (renderBounds.left < 0f) renderBounds.left else 0f) +
                (if (renderBounds.right > bitmapWidth) renderBounds.right - bitmapWidth else 0f)
        val newHeight = bitmapHeight - (if (renderBounds.top < 0f) renderBounds.top else 0f) +
                (if (renderBounds.bottom > bitmapHeight) renderBounds.bottom - bitmapHeight else 0f)

        val bitmap = Bitmap.createBitmap(newWidth.toInt(), newHeight.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Hidden and selected are cleared so draw() renders the content without selection extras.
        // Both are restored afterwards.
        val hiddenFlag = isHidden
        val selectedFlag = isSelected

        isHidden = false
        isSelected = false

        canvas.save()

        // Shifts content that lies left of or above the origin into the enlarged bitmap.
        if (renderBounds.left < 0f) canvas.translate(-renderBounds.left, 0f)
        if (renderBounds.top < 0f) canvas.translate(0f, -renderBounds.top)

        draw(canvas)

        canvas.restore()

        isHidden = hiddenFlag
        isSelected = selectedFlag

        return bitmap
    }

    companion object
}
