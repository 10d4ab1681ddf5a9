/*
 * A preview surface drawn over a video frame that paints poster layers (text and SVG stickers)
 * chosen by the current playback time, applies per-layer mask bitmaps with DST_IN compositing, and
 * drives layer animations by posting timed frames to main-looper Handlers. setTime feeds the time
 * and progress, onDraw picks the visible layers and may start their animations, and
 * startLayerAnimation or startSimpleAnimation then write animation.progress on each scheduled
 * frame. pendingHandlers keeps one Handler per layer UUID so updateAnimations and stopAnimations
 * can cancel queued frames. SVG layers are drawn into an offscreen bitmap seeded with the photo
 * and composited at the end, while each masked non-SVG layer is isolated with saveLayer. Touch
 * starts disabled, and accepted edits are reported through OverlayItemListener.
 */
package com.ixlevia.telmelix.visual.layouts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import com.ixlevia.clipstudio.data.Interval
import com.ixlevia.telmelix.data.MultiClipart
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.StickersStore
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.posters.data.cookie.BaseTextCookie
import com.ixlevia.posters.data.style.FileType
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.data.style.StyleText
import com.ixlevia.posters.ui.layer.BaseLayer
import com.ixlevia.posters.ui.layer.PosterTextLayer
import com.ixlevia.posters.ui.layer.SvgLayerElement
import com.ixlevia.posters.ui.view.StylePageLayout
import timeline.AnimatedCookie
import timeline.Cookie
import com.ixlevia.posters.data.cookie.LayerCookie
import listeners.TextDoubleClickListener
import app.resources.ColorRes
import java.io.File
import java.util.UUID

@Suppress("UNCHECKED_CAST")
class VideoPreviewOverlay @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    StylePageLayout(context, attrs, defStyleAttr) {

    /**
     * Playback progress as given to setTime; a value of 1 or more marks the end of playback and
     * makes updateAnimations park animated layers at -1.
     */
    private var progress = 0f
    /**
     * Handlers holding each layer's queued animation frames, keyed by layer UUID; an entry is
     * removed when its last frame runs or when updateAnimations or stopAnimations cancel it.
     */
    private val pendingHandlers: MutableMap<UUID, Handler> = LinkedHashMap()
    /**
     * Mask bitmaps keyed by layer UUID; any entry makes onDraw allocate the offscreen bitmap, and
     * each mask is composited over its own layer with maskPaint.
     */
    private val cachedBitmaps: MutableMap<UUID, Bitmap> = LinkedHashMap()
    var runAnimation = false
        set(value) {
            for (baseLayer in layers) {
                baseLayer.isHidden = value
            }
            field = value
        }
    /**
     * True while one layer's preview from selectLayer plays; while set, onDraw starts no per-layer
     * animations and startLayerAnimation frames invalidate the view themselves.
     */
    var singleAnimationRun = false
    /**
     * When true and runAnimation is false, onDraw skips the interval check and draws every layer.
     */
    var showAllLayersWithSkipIntervals = false
    var textDoubleClickListener: TextDoubleClickListener? = null

    /**
     * null rejects touches on both text and SVG layers; other layer kinds stay touchable whatever
     * this holds (see isTouchableType).
     */
    var touchEnabledLayerType: LayerType? = null
    private var photoBitmap: Bitmap? = null
    /**
     * Offscreen bitmap and canvas used for SVG layers and as a precondition for masking; sized to
     * the view canvas in onDraw.
     */
    private var layerBitmap: Bitmap? = null
    private var layerCanvas: Canvas? = null
    private var maskEnabled = true
    /**
     * DST_IN keeps the destination only where the mask has alpha, scaling destination alpha by
     * mask alpha, so a drawn mask cuts the layer already on that canvas.
     */
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }
    /**
     * Target for the photo bitmap; set to the full canvas size only when layerBitmap is
     * reallocated.
     */
    private val drawRect = Rect()

    init {
        // With touch off, onTouchEvent returns false until a caller sets touchEnabled.
        touchEnabled = false
    }

    fun containsLayer(uuid: UUID) = layers.any { it.uuid == uuid }

    fun setPhotoBitmap(bitmap: Bitmap?) {
        // Bitmap.copy gives a separate mutable ARGB_8888 bitmap, so later changes to the caller's
        // bitmap do not show; null clears the photo.
        this.photoBitmap = bitmap?.copy(Bitmap.Config.ARGB_8888, true)
        invalidate()
    }

    fun setSelected(uuid: UUID?) {
        // A null uuid deselects everything; otherwise the first layer with that UUID, or null when
        // none matches, goes to selectLayer.
        uuid?.let {
            val baseLayer = layers.firstOrNull { it.uuid == uuid }
            selectLayer(baseLayer, false)
        } ?: deselectAll()
    }

    fun selectLayer(uuid: UUID) {
        // When a preview is already playing, all animations are stopped first and the new preview
        // is started 100 ms later on the main looper.
        if (singleAnimationRun) {
            stopAnimations()
            Handler(Looper.getMainLooper()).postDelayed({ selectLayerWithAnimation(uuid) }, 100)
        } else {
            selectLayerWithAnimation(uuid)
        }
    }

    private fun selectLayerWithAnimation(uuid: UUID) {
        // Runs a one-off preview: refreshes the layer's preview bitmap at view size, restarts
        // progress from 0 and hides it, then on completion clears the flag, restores isHidden to
        // runAnimation and reselects the layer.
        deselectAll()
        singleAnimationRun = true
        val layer = layers.firstOrNull { it.uuid == uuid }
        layer?.let { baseLayer ->
            baseLayer.updatePreviewBitmap(width, height)
            baseLayer.animation?.progress = 0f
            baseLayer.isHidden = true

            startSimpleAnimation(baseLayer) {
                singleAnimationRun = false
                baseLayer.isHidden = runAnimation
                setSelected(uuid)
            }
        }
    }

    fun removeLayer(layerUuid: UUID) {
        removeLayer(layers.firstOrNull { it.uuid == layerUuid })
        invalidate()
    }

    fun updateAnimations(reset: Boolean = false) {
        // Stops playback (which also unhides all layers through the runAnimation setter) and, with
        // reset, rewinds time and progress to 0 before settling every animated layer.
        runAnimation = false
        if (reset) {
            currentTime = 0L
            progress = 0f
        }
        for (baseLayer in animationLayers.asSequence().filterNot {
            it.animation == null
        }) {
            // Layers at -1 (not started or already reset) are skipped; started layers are settled
            // and their queued frames cancelled.
            if ((baseLayer.animation?.progress ?: 0f) >= 0f) {
                // Example: currentTime 3000, interval end 5000 and progress 0.4 gives progress 1,
                // the finished look; progress 1 or a time past the end gives -1. A layer without
                // an interval compares against 0, so it gets 1 only at time 0.
                if (!(progress >= 1f) && currentTime <= (baseLayer.interval?.timeEnd ?: 0L)) {
                    baseLayer.animation!!.progress = 1f
                } else {
                    baseLayer.animation?.progress = -1f
                }
                baseLayer.animation?.type?.let {
                    if (it.isTextAnimation()) {
                        (baseLayer as? PosterTextLayer<*>)?.textComponent?.let { component ->
                            if (component is EditorTextComponent) {
                                component.onFrameDrawn()
                            }
                        }
                    }
                }
                val handler = pendingHandlers[baseLayer.uuid]
                handler?.removeCallbacksAndMessages(null)
                pendingHandlers.remove(baseLayer.uuid)
            }
        }
    }

    fun resetAnimationProgress() {
        // Walks all layers rather than animationLayers and sets progress to -1 without cancelling
        // queued frames, so a frame still pending can overwrite it.
        for (baseLayer in layers.asSequence().filterNot {
            it.animation == null
        }) {
            baseLayer.animation!!.progress = -1f
        }
    }

    fun setLayerBitmap(uuid: UUID, bitmap: Bitmap?) {
        // A null bitmap removes the layer's mask.
        bitmap?.let {
            cachedBitmaps[uuid] = it
        } ?: cachedBitmaps.remove(uuid)
    }

    fun stopAnimations() {
        // Unlike updateAnimations, leaves runAnimation as it is and resets every animated layer to
        // -1 whatever its progress, restoring isHidden to the current runAnimation.
        singleAnimationRun = false
        for (baseLayer in animationLayers.asSequence().filterNot {
            it.animation == null
        }) {
            baseLayer.animation!!.progress = -1f
            baseLayer.isHidden = runAnimation

            baseLayer.animation?.type?.let {
                if (it.isTextAnimation()) {
                    (baseLayer as? PosterTextLayer<*>)?.textComponent?.let { component ->
                        if (component is EditorTextComponent) {
                            component.onFrameDrawn()
                        }
                    }
                }
            }
            val handler = pendingHandlers[baseLayer.uuid]
            handler?.removeCallbacksAndMessages(null)
            pendingHandlers.remove(baseLayer.uuid)
        }
    }

    fun applyLayerCookie(uuid: UUID, cookie: LayerCookie) {
        layers.firstOrNull { it.uuid == uuid }?.let {
            // Progress is saved before the cookie is applied and written back afterwards, so
            // editing a layer keeps its animation state; a layer with no animation saves -1.
            val progress = it.animation?.progress ?: -1f

            if (it is PosterTextLayer<*>) {
                (it.textComponent as? EditorTextComponent)?.setBounds(0, 0, stylePageWidth, stylePageHeight)
            }
            if (it is SvgLayerElement) {
                it.renderer.bounds.set(0f, 0f, stylePageWidth.toFloat(), stylePageHeight.toFloat())
            }
            it.applyCookie(cookie)
            it.animation?.progress = progress
        }

        invalidate()
    }

    /**
     * Playback time in the same units as the layer intervals; onDraw uses it to filter layers and
     * the animators divide it into 40 ms frames.
     */
    private var currentTime: Long = 0

    fun setTime(time: Long, progress: Float) {
        this.currentTime = time
        this.progress = progress

        // Reaching the end stops playback through updateAnimations; postInvalidate lets this be
        // called off the UI thread.
        if (progress >= 1f) {
            updateAnimations()
        }
        postInvalidate()
    }

    fun setPageSize(width: Int, height: Int) {
        stylePageWidth = width
        stylePageHeight = height
        styleLeft = left
        styleTop = top
        // Example: measured width 1080 and page width 540 give a ratio of 2.0.
        ratio = measuredWidth / stylePageWidth.toFloat()

        setFillColor(Color.TRANSPARENT)
    }

    override fun onLayerDoubleTap(layer: BaseLayer<*, *>) {
        super.onLayerDoubleTap(layer)
        // The listener is told after the base handling, for any layer kind that reaches this
        // callback.
        textDoubleClickListener?.onTextDoubleClick()
    }

    override fun onDraw(canvas: Canvas) {
        // Any SVG layer turns on the offscreen path for this frame.
        val hasSvg = layers.any { it is SvgLayerElement }

        if (hasSvg || cachedBitmaps.isNotEmpty()) {
            // The offscreen bitmap is created lazily and recreated when the canvas size changes,
            // so it is allocated only when SVG layers or masks exist.
            if (layerBitmap == null || layerBitmap?.width != canvas.width || layerBitmap?.height != canvas.height) {
                layerBitmap = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
                layerCanvas = Canvas(layerBitmap!!)
                drawRect.set(0, 0, canvas.width, canvas.height)
            }
        }

        if (hasSvg) {
            // The offscreen bitmap is cleared each frame and seeded with the photo scaled to the
            // whole canvas, so SVG layers are painted over the photo.
            layerBitmap?.eraseColor(Color.TRANSPARENT)
            photoBitmap?.let { photoBmp ->
                layerCanvas?.let { layerCvs ->
                    layerCvs.drawBitmap(photoBmp, null, drawRect, null)
                }
            }
        }

        if (layers.isNotEmpty()) {
            var tempMaskBitmap: Bitmap? = null

            for (layer in layers) {
                // During playback, or when showAllLayersWithSkipIntervals is off, a layer is drawn
                // only when it has an interval containing currentTime.
                if (!showAllLayersWithSkipIntervals || runAnimation) {
                    if (layer.interval == null || !layer.interval!!.timeInInterval(currentTime)) continue
                }

                val maskBitmap = cachedBitmaps[layer.uuid]

                // Masking needs a mask for this layer, the offscreen canvas (allocated above
                // whenever a mask exists) and maskEnabled, which createMaskedBitmap can turn off.
                if (maskBitmap != null && layerCanvas != null && maskEnabled) {
                    val isSvgLayer = layer is SvgLayerElement
                    // SVG layers go to the offscreen canvas; all others go straight to the view
                    // canvas.
                    val targetCanvas = if (isSvgLayer) layerCanvas!! else canvas
                    var saveCount = 0

                    if (!isSvgLayer) {
                        // Each masked non-SVG layer gets its own cleared layer and is composited
                        // to the canvas alone, so masks do not leak between layers.
                        saveCount = canvas.saveLayer(null, null)
                    }

                    // Animations are started from drawing only when no single-layer preview is
                    // playing.
                    if (!singleAnimationRun) {
                        if (shouldAnimate(layer)) {
                            updateLayerAnimation(layer, targetCanvas)
                        }
                    }

                    layer.draw(targetCanvas)

                    when (layer) {
                        is PosterTextLayer<*> -> {
                            layer.drawMask(targetCanvas, maskBitmap, maskPaint)
                        }
                        else -> {
                            if (isSvgLayer) {
                                tempMaskBitmap = maskBitmap
                            } else {
                                targetCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint)
                            }
                        }
                    }

                    if (!isSvgLayer) {
                        canvas.restoreToCount(saveCount)
                    }
                } else {
                    if (layer is SvgLayerElement) {
                        // The offscreen canvas exists here because an SVG layer made hasSvg true;
                        // unmasked SVG layers are not animated from this path.
                        layer.draw(layerCanvas!!)
                    } else {
                        if (!singleAnimationRun) {
                            if (shouldAnimate(layer)) {
                                updateLayerAnimation(layer, canvas)
                            }
                        }
                        layer.draw(canvas)
                    }
                }
            }

            if (hasSvg) {
                // The deferred SVG mask is applied to everything in the offscreen bitmap, photo
                // included, then that bitmap is drawn last, above the layers drawn straight to the
                // view canvas.
                tempMaskBitmap?.let {
                    layerCanvas?.drawBitmap(it, 0f, 0f, maskPaint)
                }
                canvas.drawBitmap(layerBitmap!!, 0f, 0f, null)
            }
        }
    }

    /**
     * Requires playback, an animation and a hidden layer, and a time before the end phase;
     * example: interval end 5000 and endDuration 500 allow starts only before 4500. Progress must
     * be -1 (not started) or 1 on a multi-animation layer. runAnimation short-circuits first, and
     * while it is true onDraw has already dropped layers without an interval, which the interval!!
     * relies on.
     */
    private fun shouldAnimate(layer: BaseLayer<*, *>) =
        (runAnimation && layer.animation != null && layer.isHidden && currentTime < layer.interval!!.timeEnd - layer.animation!!.endDuration)
                && (layer.animation!!.progress == -1f || layer.animation!!.progress == 1f && layer.animation!!.isSupportMultiAnimation)

    private fun updateLayerAnimation(layer: BaseLayer<*, *>, canvas: Canvas) {
        // Multi-animations keep a progress of 1 so startLayerAnimation resumes at the hold phase,
        // turning only -1 into 0; simple animations always restart from 0.
        layer.animation?.let {
            layer.updatePreviewBitmap(canvas.width, canvas.height)
            if (it.isSupportMultiAnimation) {
                if (it.progress == -1f) {
                    it.progress = 0f
                }
                startLayerAnimation(layer)
            } else {
                it.progress = 0f
                startSimpleAnimation(layer)
            }
        }
    }

    override fun onLayerTouchEvent(event: MotionEvent): Boolean {
        // While the selected layer is clipped, only that selected layer may take the event.
        val clipped = selected?.isClipped ?: false
        doubleTapGestureDetector.onTouchEvent(event)
        for (baseLayer in touchableLayers) {
            if (!baseLayer.isSelected && clipped) {
                continue
            }
            // The first allowed layer that handles the event consumes it, and later layers are not
            // offered it.
            if (isTouchableType(baseLayer) && baseLayer.handleTouch(event)) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // A layer that was already selected when pressed is locked until the
                        // finger lifts.
                        baseLayer.isLocked = baseLayer.isSelected
                        setSelectedLayer(baseLayer, false, false)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        if (isDoubleTap()) {
                            onLayerDoubleTap(baseLayer)
                        }
                        // Only a press held longer than 200 ms reports the layer's cookie as
                        // changed; quicker taps reset the layer's state without notifying.
                        if (event.eventTime - event.downTime > 200) {
                            baseLayer.getCookie()?.let { cookie ->
                                overlayItemChangedListener?.onOverlayItemChanged(cookie)
                            }
                        }
                        baseLayer.isPressed = false
                        baseLayer.isLocked = false
                        baseLayer.isClipped = false
                    }
                }

                return true
            }
        }

        // Returning true for an unhandled ACTION_DOWN keeps the view receiving the rest of the
        // gesture.
        return event.action == MotionEvent.ACTION_DOWN
    }

    fun createMaskedBitmap(applyMask: Boolean): Bitmap {
        // Renders a snapshot: selection is cleared, playback is stopped and rewound to 0, the view
        // is drawn into a new view-sized bitmap, then selection and masking are restored;
        // currentTime stays at 0 afterwards.
        maskEnabled = applyMask

        val selectedLayer = selected
        deselectAll()
        updateAnimations(true)

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.TRANSPARENT)

        draw(Canvas(bitmap))
        setSelectedLayer(selectedLayer, false, false)

        maskEnabled = true

        return bitmap
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Touch reaches the base handling only while touchEnabled is true.
        return touchEnabled && super.onTouchEvent(ev)
    }

    fun resizePage(width: Int, height: Int) {
        // Needs existing layout params, so the view must already have them from its parent; the
        // page size follows the new pixel size.
        val layoutParams = layoutParams
        layoutParams.width = width
        layoutParams.height = height
        setLayoutParams(layoutParams)

        setPageSize(width, height)
    }

    // Animations are stepped in frames of 40 ms
    private fun startLayerAnimation(
        baseLayer: BaseLayer<*, *>,
        interval: Interval? = null,
        function: (() -> (Unit))? = null
    ) {
        // Example: interval 1000 to 5000, startDuration and endDuration 1000, currentTime 2000
        // gives remainTime 3000, lastFrame 125, startEndFrame 50, endStartFrame 100, firstFrame 50
        // and 25 frames per phase.
        val animation = baseLayer.animation!!
        val animationInterval = interval ?: baseLayer.interval!!
        val remainTime = (animationInterval.duration - currentTime + animationInterval.timeStart).toInt().toLong()
        val lastFrame = (currentTime + remainTime) / 40
        val startEndFrame = (animationInterval.timeStart + animation.startDuration).toInt() / 40
        val endStartFrame = (animationInterval.timeEnd - animation.endDuration).toInt() / 40
        val firstFrame = currentTime / 40
        val startFrames = animation.startDuration / 40
        val endFrames = animation.endDuration / 40
        // With those numbers frameDelay is 5000 / 125 = 40, and frames 50 to 125 are posted at
        // (frame - 50) * 40 ms; no frames are posted when the interval ends before 40.
        if (lastFrame > 0) {
            val frameDelay = (remainTime + currentTime) / lastFrame
            val handler = Handler(Looper.getMainLooper())
            pendingHandlers[baseLayer.uuid] = handler

            var notContinueStart = false
            var notContinueEnd = false
            // Resuming from progress 1 restarts at the 0.5 hold, skips the entry phase, and if
            // time is already in the end phase holds at 0.5 to the last frame.
            if (animation.progress == 1f) {
                animation.progress = 0.5f
                notContinueStart = true
                notContinueEnd = currentTime > animationInterval.timeEnd - animation.endDuration
            }

            for (frame in firstFrame..lastFrame) {
                handler.postDelayed({
                    // If both running flags are off when a frame fires, updateAnimations settles
                    // the layer and cancels its remaining frames.
                    if (!runAnimation && !singleAnimationRun) {
                        updateAnimations()
                    } else {
                        val startEnd = startEndFrame.toLong()
                        var percentage = 0.5f
                        if ((startEnd > frame || frame >= endStartFrame || frame >= endStartFrame) &&
                            !notContinueEnd && (!notContinueStart || frame >= startEnd)
                        ) {
                            // Entry frames rise from 0 toward 0.5 ((frame - firstFrame) /
                            // startFrames / 2, so frame 49 with firstFrame 25 gives 0.48); end
                            // frames go from 0.5 at endStartFrame to 1.0 at frame 125; other
                            // frames hold 0.5.
                            percentage = if (frame < startEnd) {
                                (frame - firstFrame).toFloat() / startFrames / 2.0f
                            } else {
                                0.5f + (frame - endStartFrame).toFloat() / endFrames / 2.0f
                            }
                        }
                        animation.progress = if (percentage > 1f) 1f else percentage

                        if (singleAnimationRun) {
                            invalidate()
                        }
                        if (frame == lastFrame) {
                            if (animation.type.isTextAnimation()) {
                                (baseLayer as? PosterTextLayer<*>)?.textComponent?.let { component ->
                                    if (component is EditorTextComponent) {
                                        component.onFrameDrawn()
                                    }
                                }
                            }
                            // The last frame cancels leftovers, drops the handler entry, resets
                            // progress to -1 only when an explicit interval was given, then runs
                            // the callback.
                            handler.removeCallbacksAndMessages(null)
                            pendingHandlers.remove(baseLayer.uuid)
                            if (interval != null) {
                                animation.progress = -1f
                            }
                            function?.invoke()
                        }
                    }
                }, (frame - firstFrame) * frameDelay)
            }
        }
    }

    private fun startSimpleAnimation(baseLayer: BaseLayer<*, *>, function: (() -> (Unit))? = null) {
        val animation = baseLayer.animation!!
        // Worked example: a 1000 ms animation gives 25 frames with progress frame / 25. When the
        // animation is shorter than 40 ms a single frame is used.
        val frameCount = (animation.duration / 40).coerceAtLeast(1)

        if (frameCount > 0) {
            // Frames 0 to frameCount inclusive are spread over the layer interval; example:
            // interval 5000 and a 1000 ms animation give 26 posts at 200 ms steps, progress 0 to
            // 1.
            val frameDelay = baseLayer.interval!!.duration / frameCount
            val handler = Handler(Looper.getMainLooper())
            pendingHandlers[baseLayer.uuid] = handler

            for (frame in 0..frameCount) {
                handler.postDelayed(Runnable {
                    animation.progress = frame / frameCount.toFloat()

                    // The final frame cancels leftovers, drops the handler entry and runs the
                    // callback before the closing invalidate.
                    if (frame == frameCount) {
                        handler.removeCallbacksAndMessages(null)
                        pendingHandlers.remove(baseLayer.uuid)
                        function?.invoke()
                    }
                    invalidate()
                }, (frame * frameDelay).toLong())
            }
        }
    }

    private fun isTouchableType(baseLayer: BaseLayer<*, *>): Boolean {
        // Text layers need TEXT, SVG layers need STICKER, and any other layer kind is touchable.
        return if (baseLayer is PosterTextLayer<*>) {
            touchEnabledLayerType == LayerType.TEXT
        } else {
            baseLayer !is SvgLayerElement || touchEnabledLayerType == LayerType.STICKER
        }
    }

    fun addTextLayer(): PosterTextLayer<BaseTextCookie> {
        // Layers are refreshed via a post, then a white text style one z-step above the last layer
        // is added at page size.
        postRefreshLayers()
        return addLayer(
            createTextStyle(),
            stylePageWidth,
            stylePageHeight
        ) as PosterTextLayer<BaseTextCookie>
    }

    fun addSvgLayer(cookie: SvgCookies, uniqueId: UUID): SvgLayerElement? {
        postRefreshLayers()
        // Returns null when the sticker is unknown, the added layer is not an SVG layer, or it has
        // no renderer.
        val styleFile = createStickerFile(cookie.id) ?: return null
        val layer = addLayer(
            styleFile,
            stylePageWidth,
            stylePageHeight
        ) as? SvgLayerElement ?: return null
        val renderer = layer.renderer ?: return null
        val cookies = renderer.cookies.svgCookies
        val document = renderer.cookies.svgDocument
        // The default sticker color replaces only unedited (not recoloured) single-colour stickers
        // that are installed or are black ones.
        if (cookie.newColor == 0 && document.isSolid &&
            (StickersStore.isStickerInstalled(cookie.id) || document.isBlackColor)
        ) {
            renderer.setNewColor(ResourceUtils.resolveThemeAttr(context, ColorRes.defaultStickerColor))
        }
        // The caller's UUID replaces the generated one before the cookie is applied, and the
        // cookie position is then written into the renderer's SVG cookies.
        layer.uuid = uniqueId
        layer.applyCookie(cookie)
        cookies.x = cookie.x
        cookies.y = cookie.y
        return layer
    }

    override fun collectCookies(withoutAnimation: Boolean): List<Cookie> {
        // Layers without a cookie are skipped; withoutAnimation clears the animation on each
        // AnimatedCookie returned by getCookie.
        return layers.mapNotNull {
            it.getCookie()?.apply {
                if (withoutAnimation) {
                    if (this is AnimatedCookie) {
                        this.animation = null
                    }
                }
            }
        }.filterIsInstance<Cookie>()
    }

    private fun createStickerFile(stickerId: Int): StyleFile? {
        val clipart = StickersStore.getInstance().getClipart(stickerId)
        if (clipart != null) {
            var stickerName = ""
            var stickerDirectory = ""
            // A multi clipart uses its path as the directory with an empty name; otherwise the
            // parent directory with a trailing separator and the file name are used; an empty path
            // leaves both empty.
            if (!clipart.path.isNullOrEmpty()) {
                val file = File(clipart.path)
                if (clipart is MultiClipart) {
                    stickerDirectory = clipart.path
                } else {
                    stickerDirectory = file.parentFile.absolutePath + File.separator
                    stickerName = file.name
                }
            }
            val styleFile = StyleFile(
                stickerName,
                "",
                stickerDirectory,
                clipart.uri ?: ""
            )

            val lastItem = layers.lastOrNull()
            // Layers without a style item are treated as the default index
            val zOrder = (lastItem?.styleItem?.layerIndex ?: 1073741823) + 1
            styleFile.apply {
                this.stickerId = stickerId
                type = FileType.ELEMENT
                layerIndex = zOrder
                pageIndex = 0
            }
            return styleFile

        }
        return null
    }

    private fun createTextStyle(): StyleText {
        val lastItem = layers.lastOrNull()
        // Same z-order rule as stickers: one above the last layer's index.
        val zOrder = (lastItem?.styleItem?.layerIndex ?: 1073741823) + 1

        return StyleText.createText(
            stylePageWidth,
            stylePageHeight,
            zOrder,
            0,
            Color.WHITE
        )
    }

    /**
     * The listener receives a layer's cookie when a touch on it ends after being held longer than
     * 200 ms.
     */
    fun setOverlayItemChangedListener(listener: OverlayItemListener?) {
        overlayItemChangedListener = listener
    }

    fun interface OverlayItemListener {
        fun onOverlayItemChanged(cookie: LayerCookie)
    }

    private var overlayItemChangedListener: OverlayItemListener? = null

    /**
     * Chooses which layer kind onLayerTouchEvent lets through; see isTouchableType.
     */
    enum class LayerType {
        TEXT,
        STICKER,
    }
}
