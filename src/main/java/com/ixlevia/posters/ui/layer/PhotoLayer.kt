/*
 * Wraps a photo or video style file as a poster layer and forwards nearly every property, drawing
 * and touch call to one delegate chosen in init. That delegate is a PosterItemView for anything
 * that is not a masked photo or video, and otherwise a LayerMaskedPhotoDelegate built after the
 * mask file is loaded. State leaves the layer through createCookie, createHistoryItem and
 * exportState, and comes back through applyCookie and applyHistoryItem. When the source uri or
 * name changes, applyCookie swaps in a cloned styleItem and calls rebuildDelegate. The delegate is
 * a val, so a cookie can change the file type but never the kind of delegate.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import com.google.gson.JsonObject
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.toSerializable
import com.ixlevia.posters.data.cookie.PhotoCookie
import com.ixlevia.posters.data.style.FileType
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.PhotoHistoryItem
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.view.VideoView
import com.ixlevia.posters.utils.AlignType
import com.ixlevia.posters.utils.PosterItemView
import com.ixlevia.posters.utils.LayerDelegate
import com.ixlevia.posters.utils.LayerMaskedPhotoDelegate
import editor.json.LayerBuilder
import java.util.Observer
import kotlin.math.max

class PhotoLayer(context: Context, styleItem: StyleFile, width: Int, height: Int, private var pageWidth: Int,
                 private var pageHeight: Int) : MaskedFileLayer<PhotoCookie>(context, styleItem, width, height) {
    private var active = false
    private var hidden = false
    private var interceptingTouch = false
    /**
     * Assigned once in init. Its concrete class decides which of the type-checked members below do
     * anything, since those return 0, false, null or an empty RectF for the other kind.
     */
    private val delegate: LayerDelegate
    /**
     * Read only by draw, and it only matters when the style file has video.
     */
    private var videoRenderEnabled = false

    init {
        // Any type other than MASKED_PHOTO or MASKED_VIDEO, FREE_PHOTO included, gets the
        // free-form delegate.
        delegate = if (styleItem.type != FileType.MASKED_PHOTO && styleItem.type != FileType.MASKED_VIDEO) {
            PosterItemView(context, width, height, pageWidth)
        } else {
            // An empty maskName skips loading. The mask path is styleItem.path and maskName joined
            // with no separator added.
            if (styleItem.maskName.isNotEmpty()) {
                loadMask(styleItem.path + styleItem.maskName)
            }
            LayerMaskedPhotoDelegate(context, width, height, pageWidth)
        }

        // Goes through the overridden animation setter, so the value is stored on the delegate.
        styleItem.animation?.let { animation = it }
        // Must follow the delegate assignment, because reset and applyStyleFile act on the
        // delegate just chosen.
        rebuildDelegate()
    }

    /**
     * Returns a new RectF, so callers can change it without moving the delegate's bounds.
     */
    override val touchBounds: RectF
        get() = RectF(delegate.bounds)

    var simpleStyleId: Int
        get() = delegate.simpleStyleId
        set(value) {delegate.simpleStyleId = value}

    fun getLayerId(): Int = delegate.layerId

    /**
     * True only when both name and uri are empty; either one alone counts as a source.
     */
    fun isSourceEmpty() = styleItem.name.isEmpty() && styleItem.uri.isEmpty()

    fun isMaskVisible() = delegate.isMaskVisible

    fun isEditMode() = delegate.isEditMode

    fun setEditMode(editMode: Boolean) {
        delegate.isEditMode = editMode
    }

    fun setMaskAlpha(value: Float) {
        (delegate as? LayerMaskedPhotoDelegate)?.maskOffsetX = value
    }

    /**
     * Read-and-clear: returns the delegate's scaleFactor and then nulls it, so a second call gets
     * null until the delegate sets it again. It is always null for the free-photo delegate.
     */
    fun consumeMaskAlpha(): Float? {
        return if (delegate is LayerMaskedPhotoDelegate) {
            val result = delegate.scaleFactor
            delegate.scaleFactor = null
            result
        } else null
    }

    /**
     * The same read-and-clear pattern for offsetX and offsetY; the free-photo delegate yields
     * (null, null).
     */
    fun takeMaskPoints(): Pair<Int?, Int?> {
        return if (delegate is LayerMaskedPhotoDelegate) {
            val result = delegate.offsetX to delegate.offsetY
            delegate.offsetX = null
            delegate.offsetY = null
            result
        } else null to null
    }

    fun getMaskRect(): RectF? {
        return (delegate as? LayerMaskedPhotoDelegate)?.maskBounds
    }

    fun setVideoView(videoView: VideoView) {
        (delegate as? LayerMaskedPhotoDelegate)?.setVideoView(videoView)
    }

    fun setVideoRenderEnabled(value: Boolean) {
        videoRenderEnabled = value
    }

    val isVideoLayer: Boolean
        get() = styleItem.hasVideo()

    fun isVideoRenderEnabled() = videoRenderEnabled

    var photoMaskPath: String?
        get() = delegate.firstPhotoId
        set(value) {
            delegate.firstPhotoId = value
        }

    /**
     * The setter copies into the delegate's existing RectF instead of replacing it, so later
     * changes to the passed value are not seen.
     */
    var photoRect: RectF
        get() = delegate.photoRect
        set(value) {
            delegate.photoRect.set(value)
        }

    fun isReady() = delegate.isReady

    /**
     * Used by createCookie to pick offsetScale.
     */
    val isFreePhoto get() = delegate is PosterItemView

    fun getOpacity() = delegate.angle

    override var isHidden: Boolean
        get() = hidden
        set(value) {
            hidden = value
            // Pushed to the delegate so that both copies of the flag agree.
            delegate.setHidden(value)
        }

    fun getTintColor() = if (delegate is PosterItemView) delegate.getAlpha() else 0

    fun setShadowEnabled(value: Boolean) {
        // Only the free-photo delegate reacts. It toggles cropController, recomputes the crop
        // translation when turning on, and notifies observers in both cases.
        if (delegate is PosterItemView) {
            with(delegate) {
                delegate.cropController.isActive = value
                if (value) {
                    delegate.updateCropTranslation()
                }
                delegate.notifyChanged()
            }
        }
    }

    fun addObserver(o: Observer) {
        delegate.addObserver(o)
    }

    fun align(rectF: RectF, alignType: AlignType) {
        (delegate as? PosterItemView)?.alignTo(rectF, alignType)
    }

    fun getTintAlpha() = if (delegate is PosterItemView) delegate.getColor() else 0

    fun getTintSize() = if (delegate is PosterItemView) delegate.getShadowSize() else 0

    fun getShadowRadius() = if (delegate is PosterItemView) delegate.shadowX else 0f

    fun getShadowAlpha() = if (delegate is PosterItemView) delegate.shadowY else 0f

    fun isFrameVisible() = if (delegate is PosterItemView) delegate.cropController.isActive else false

    override val contentBounds: RectF
        get() = delegate.transformedRect

    override val innerBounds: RectF
        get() = if (delegate is PosterItemView) delegate.innerBounds else RectF()

    fun getPhotoBitmap() = delegate.displayBitmap

    fun getOverlayBitmap() = delegate.originalBitmap

    fun getCenter(): PointF {
        val rect = contentBounds
        return PointF(rect.centerX(), rect.centerY())
    }

    override var isSelected: Boolean
        get() = active
        set(value) {
            // Deselecting closes an open crop frame, because isFrameVisible reads the same
            // cropController flag that setShadowEnabled clears.
            active = value
            if (!value && isFrameVisible()) {
                setShadowEnabled(false)
            }
        }

    override var animation: Animation?
        get() = delegate.animation
        set(value) {
            delegate.animation = value
        }

    override var isInterceptingTouch: Boolean
        get() = interceptingTouch
        set(value) {
            interceptingTouch = value
            // The delegate's touchable flag is always the inverse of this one.
            delegate.isTouchable = !value
        }

    fun rebuildDelegate() {
        // Resets the delegate, then re-applies the current styleItem, maskPath and angle. It is
        // called from init and from applyCookie after a source change.
        delegate.reset()
        delegate.applyStyleFile(styleItem, maskPath, styleItem.angle)
    }

    override fun draw(canvas: Canvas) {
        // The clearing draw runs only when video rendering is enabled and the style file has
        // video; an enabled flag on a still photo still uses draw. The last argument is the
        // inverse of isEditable.
        if (videoRenderEnabled && isVideoLayer) {
            delegate.drawWithClear(canvas, isSelected, isClipped, hasVideoRange, !isEditable)
        } else {
            delegate.draw(canvas, isSelected, isClipped, hasVideoRange, !isEditable)
        }
    }

    override fun onMove(dx: Float, dy: Float) {
        (delegate as? PosterItemView)?.moveBy(dx, dy)
    }

    override fun containsTouch(event: MotionEvent): Boolean {
        return delegate.containsTouch(event)
    }

    override fun handleTouchUp(event: MotionEvent): Boolean {
        return delegate.hitsHandles(event)
    }

    override fun handleTouch(event: MotionEvent): Boolean {
        // Editable layers pass events to the delegate only while pressed. Non-editable
        // intercepting layers skip move events and never report consumption. Other non-editable
        // layers ignore touch while hidden and report consumption only when the delegate handled
        // the event and the layer is pressed.
        if (isEditable) {
            if (isPressed && delegate.handleTouch(event)) {
                return true
            }
        } else {
            if (isInterceptingTouch) {
                // handled here, but the event is not reported as consumed
                if (event.action != MotionEvent.ACTION_MOVE) {
                    if (delegate.handleTouch(event)) {
                        isPressed
                    }
                }
            } else if (!isHidden) {
                if (delegate.handleTouch(event)) {
                    if (isPressed) return true
                }
            }
        }
        return false
    }

    fun copyPixelsFrom(layer: PhotoLayer) {
        // Nothing is copied if the source layer is not ready or has no display bitmap.
        if (!layer.isReady()) {
            return
        }
        val previewBitmap = layer.getPhotoBitmap() ?: return
        val array = BitmapUtils.getPixelArray(previewBitmap)
        delegate.updatePixels(array)
    }

    override fun applyHistoryItem(item: BaseStyleHistoryItem?) {
        if (item is PhotoHistoryItem) {
            // History items that belong to other layers are ignored by comparing uuids.
            if (item.styleItem.uuid == styleItem.uuid) {
                applyCookie(item.cookie)
            }
        }
    }

    override fun applyCookie(cookie: Any) {
        // The as-cast throws ClassCastException for anything other than a PhotoCookie.
        val photoCookie = cookie as PhotoCookie
        simpleStyleId = photoCookie.simpleStyleId
        styleItem.videoStart = photoCookie.videoStart
        styleItem.videoEnd = photoCookie.videoEnd
        // Only a changed uri or name counts as a new source, and the cookie's path and repeatVideo
        // are applied only then. The styleItem is cloned first so the instance it replaces is not
        // altered.
        if (photoCookie.uri != styleItem.uri || photoCookie.name != styleItem.name) {
            styleItem = styleItem.clone()
            styleItem.path = photoCookie.path
            styleItem.name = photoCookie.name
            styleItem.uri = photoCookie.uri
            styleItem.repeatVideo = photoCookie.repeatVideo
            // A video cookie always becomes MASKED_VIDEO. Otherwise the type follows the existing
            // delegate; for example, a photo cookie on a free-photo layer becomes FREE_PHOTO.
            styleItem.type = when {
                photoCookie.video -> FileType.MASKED_VIDEO
                delegate is LayerMaskedPhotoDelegate -> FileType.MASKED_PHOTO
                else -> FileType.FREE_PHOTO
            }
            if (styleItem.maskName.isNotEmpty()) {
                loadMask(styleItem.path + styleItem.maskName)
            }
            rebuildDelegate()
        }

        // A copy, so the styleItem and the cookie do not share one adjustments object.
        styleItem.photoAdjustments = photoCookie.photoAdjustments?.copy()
        styleItem.textureId = photoCookie.textureId
        styleItem.segmentationApplied = photoCookie.segmentationApplied

        // Delegate state is applied after any rebuild above, so the rebuild's reset cannot wipe
        // it.
        delegate.applyCookie(photoCookie)
        delegate.animation = photoCookie.animation
        delegate.firstPhotoSrcRect = photoCookie.firstPhotoSrcRect
        delegate.firstPhotoId = photoCookie.firstPhotoId
    }

    override fun createCookie(withLastOffset: Boolean): PhotoCookie {
        val contentRect = contentBounds
        // Bounds are stored as fractions of layer size; with width 1000, a left edge at 250 is
        // saved as 0.25.
        val photoRect = RectF(
                delegate.innerBounds.left / width,
                delegate.innerBounds.top / height,
                delegate.innerBounds.right / width,
                delegate.innerBounds.bottom / height
        )
        val imageRect = RectF(
                contentRect.left / width,
                contentRect.top / height,
                contentRect.right / width,
                contentRect.bottom / height
        ).toSerializable()
        // Masked photos store the scaled image's longer side relative to the layer's longer side.
        // For example, scaled 1500x1200 on a 1000x800 layer gives 1500 / 1000 = 1.5.
        val offsetScale = if (isFreePhoto) {
            1f
        } else {
            max(delegate.scaledWidth, delegate.scaledHeight) / max(width.toFloat(), height.toFloat())
        }

        // The arguments are positional, so their order must match the PhotoCookie constructor
        // exactly.
        return PhotoCookie(
                styleItem.path,
                styleItem.name,
                styleItem.uri,
                styleItem.maskName,
                delegate.simpleStyleId,
                imageRect,
                photoRect.toSerializable(),
                delegate.scale,
                offsetScale,
                delegate.angle,
                styleItem.layerIndex,
                styleItem.type == FileType.FREE_PHOTO,
                styleItem.uuid,
                animation,
                styleItem.type == FileType.MASKED_VIDEO,
                styleItem.videoStart,
                styleItem.videoEnd,
                styleItem.repeatVideo,
                getShadowRadius(),
                getShadowAlpha(),
                getTintAlpha(),
                getTintColor(),
                getTintSize(),
                withLastOffset,
                styleItem.photoAdjustments?.copy(),
                styleItem.maskSettings.copy(),
                styleItem.textureId,
                styleItem.pageIndex == -1,
                styleItem.pageIndex,
                styleItem.slide, // <-- Передаем текущий слайд
                styleItem.slidesCount, // <-- Передаем общее количество слайдов
                styleItem.segmentationApplied,
                          delegate.photoRect.toSerializable(),
                delegate.firstPhotoId)
    }

    override fun createHistoryItem(event: String): BaseStyleHistoryItem {
        // styleItem is cloned so that later edits to this layer leave the recorded item unchanged.
        return PhotoHistoryItem(event, styleItem.clone(), isSelected, createCookie())
    }

    override fun exportState(savePath: Boolean, isForEditor: Boolean): JsonObject {
        // Without a mask, a non-empty exportBounds wins; otherwise the bounds are scaled about
        // their center and translated. With a mask, exportBounds is used only when non-empty, and
        // the raw bounds otherwise.
        var gradientCoords = RectF(delegate.bounds)
        if (styleItem.maskName.isEmpty()) {
            if (delegate.exportBounds.isEmpty) {
                val matrx = Matrix()
                // Scaling about the center keeps the center fixed. For example, left/right
                // 100..300 at scale 2 becomes 0..400, and a translateX of 50 then gives 50..450.
                matrx.preScale(delegate.scale, delegate.scale, gradientCoords.centerX(), gradientCoords.centerY())
                matrx.postTranslate(delegate.translateX.toFloat(), delegate.translateY.toFloat())
                matrx.mapRect(gradientCoords)
            } else {
                gradientCoords = RectF(delegate.exportBounds)
            }
        } else {
            if (!delegate.exportBounds.isEmpty) {
                gradientCoords = RectF(delegate.exportBounds)
            }
        }
        // Converts layer pixels to page units. With width 1080 and pageWidth 540 the scale is 2,
        // so 400 exports as 200; the same factor is applied to both axes.
        val scale = width.toFloat() / pageWidth
        val builder = LayerBuilder(styleItem.typeName)
                .setAngle(delegate.angle)
                .setFile(styleItem.name)
                .setMask(styleItem.maskName)
                .setPath(if (savePath) styleItem.path else "")
                .setUri(styleItem.uri)
                .setGradientCoords(
                        gradientCoords.left / scale,
                        gradientCoords.top / scale,
                        gradientCoords.right / scale,
                        gradientCoords.bottom / scale
                )
                .setLayerIndex(styleItem.layerIndex)
                .setSimpleStyleId(delegate.simpleStyleId)
                .setTouchable(isTouchable)
                .setAnimation(animation)
                .setVideoRange(styleItem.videoStart, styleItem.videoEnd, styleItem.repeatVideo)
                .setPhotoAdjustments(styleItem.photoAdjustments)
                .setTextureId(styleItem.textureId)
                .setMaskSettings(styleItem.maskSettings)
                .setPageIndex(styleItem.pageIndex)
                .setSlide(styleItem.slide, styleItem.slidesCount)

        // Shadow data is written only for free photos with a non-zero size.
        if (delegate is PosterItemView) {
            if (getTintSize() != 0) {
                builder.setShadow(getShadowRadius(), getShadowAlpha(), getTintAlpha(), getTintColor(), getTintSize())
            }
        }
        if (isForEditor) {
            // The uuid is included only in editor exports.
            builder.setUuid(styleItem.uuid)
        }
        if (styleItem.segmentationApplied) {
            builder.markSegmentationApplied()
        }

        return builder.json
    }

    override fun release() {
        super.release()
        delegate.release()
    }

    companion object {
        /**
         * Sets srcRect to a centered window of the image shrunk by resultScale. For example,
         * 1000x800 at scale 2 gives (250,200)-(750,600). Right and bottom are left and top plus
         * the truncated size.
         */
        fun centerSrcRect(srcRect: Rect, imageWidth: Float, imageHeight: Float, resultScale: Float) {
            val l = imageWidth / resultScale
            val t = imageHeight / resultScale

            srcRect.left = ((imageWidth - l) / 2).toInt()
            srcRect.top = ((imageHeight - t) / 2).toInt()
            srcRect.right = srcRect.left + l.toInt()
            srcRect.bottom = srcRect.top + t.toInt()
        }
    }
}
