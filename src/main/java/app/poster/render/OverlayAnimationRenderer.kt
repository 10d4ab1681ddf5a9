/*
 * Renders an overlay page's layers frame by frame into one page-sized ARGB bitmap on a worker
 * thread, handing each frame to a consumer through a polling handshake. run() allocates the bitmap
 * and canvas, picks the starting frame from the earliest layer interval and calls renderFrames,
 * which prerenders every layer once and then, per frame, draws each visible layer through its
 * animation or as a static bitmap. Masked layers go through an off-screen overlay bitmap before
 * being composed onto the main canvas. After each frame the render thread blocks until the
 * consumer calls setFrameReleased(true), and when rendering ends run frees scratch bitmaps and
 * posts this renderer on the default EventBus.
 */
package app.poster.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Picture
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import com.ixlevia.clipstudio.data.Interval
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.data.cookies.CookieBundle
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.HackBitmapFactory
import com.ixlevia.telmelix.utils.resultbuilder.OverlayPage
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.posters.ui.animation.AnimationRenderer
import com.ixlevia.posters.ui.layer.PosterTextLayer
import org.greenrobot.eventbus.EventBus
import timeline.AnimatedCookie
import timeline.Cookie
import com.ixlevia.posters.data.cookie.LayerCookie
import app.overlay.EffectTransformUtils
import app.overlay.StickerRenderer
import java.util.UUID
import kotlin.math.abs

/**
 * run() does all allocation and rendering on the thread it is given, while getFrameBitmap,
 * isWaiting and setFrameReleased are called from the consuming side.
 */
class OverlayAnimationRenderer(
    overlayPage: OverlayPage,
    private val layerCookiesWithMask: Map<Cookie, Bitmap>,
    private val uuid: String?,
    private val videoInterval: Interval,
    private val frameRate: Int,
) : Runnable {

    /**
     * Layers are drawn in this list order onto the same canvas, so later entries paint over
     * earlier ones.
     */
    private val layerCookies: List<Cookie> = overlayPage.pageCookies
    /**
     * Masks are re-keyed by uniqueId so the render loop can find a layer's mask from the cookie it
     * is iterating; if two layers share a uniqueId, the later entry's mask wins.
     */
    private val masksByUuid: MutableMap<UUID, Bitmap> =
        LinkedHashMap<UUID, Bitmap>(layerCookiesWithMask.size).apply {
            layerCookiesWithMask.forEach { (layer, mask) ->
                put(layer.uniqueId, mask)
            }
        }
    /**
     * Page dimensions; the frame bitmap is created at this size, and getRect falls back to this
     * full area.
     */
    private val width: Int = overlayPage.width
    private val height: Int = overlayPage.height

    /**
     * Set in run from the earliest layer start, then incremented once per delivered frame by
     * advanceFrame.
     */
    private var currentFrame = 0
    /**
     * bitmap, canvas and animationBitmap are assigned only in run, so calling getFrameBitmap
     * before run has started throws UninitializedPropertyAccessException.
     */
    private lateinit var bitmap: Bitmap
    private lateinit var canvas: Canvas
    private lateinit var animationBitmap: Bitmap

    /**
     * Created only when at least one layer has a mask, and recreated if its size no longer matches
     * the main canvas.
     */
    private var overlayBitmap: Bitmap? = null
    private var overlayCanvas: Canvas? = null
    private val basePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * DST_IN keeps the destination only where the mask is opaque, scaling its alpha by the mask's
     * alpha, so drawing the mask after a layer cuts that layer to the mask shape.
     */
    private val maskPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    /**
     * Written by the consumer thread and polled by the render thread in waitForFrame, hence
     * volatile.
     */
    @Volatile
    private var frameReleased = false

    /**
     * Set by the render thread while blocked; the consumer reads it through isWaiting and clears
     * it in getFrameBitmap.
     */
    @Volatile
    private var waitingForFrame = false
    /**
     * Decides whether getFrameBitmap returns the bitmap when forceBitmap is false.
     */
    private var hasFrame = true

    /**
     * Builds a non-interactive, inactive text component bounded to the layer size and loads the
     * cookie into it; renderFrames passes the frame bitmap size for all four dimensions.
     */
    private fun createTextLayer(
        context: Context,
        textCookie: TextCookie,
        layerWidth: Int,
        layerHeight: Int,
        outWidth: Int,
        outHeight: Int,
    ): EditorTextComponent {
        return EditorTextComponent(context, layerWidth, layerHeight, outWidth, outHeight).apply {
            setTouchEnabled(false)
            setBounds(0, 0, layerWidth, layerHeight)
            initialize()
            setActive(false)
            applyCookie(textCookie, true, false, true)
        }
    }

    private fun renderFrames(cookies: List<LayerCookie>) {
        // Interval duration is treated as milliseconds: at 30 fps a 10000 ms interval gives 300,
        // and the loop below includes that frame.
        val lastFrameIndex = (frameRate * videoInterval.duration / 1000.0f).toInt()

        val textLayersByIndex = HashMap<Int, EditorTextComponent>()
        // Resets each animation so the first frame renders at progress 0; while previousProgress
        // stays -1 the loop forces progress to 0. Indices here match the mapIndexed indices below
        // only while every entry is a Cookie, which the cast there requires.
        cookies.filterIsInstance<Cookie>().forEachIndexed { index, cookie ->
            (cookie as? AnimatedCookie)?.also {
                it.animation?.progress = 0f
                it.animation?.previousProgress = -1f
            }
            if (cookie is TextCookie) {
                textLayersByIndex[index] = createTextLayer(
                    AppCore.getAppContext(),
                    cookie,
                    bitmap.width,
                    bitmap.height,
                    bitmap.width,
                    bitmap.height,
                )
            }
        }

        // Layer bounds are computed once up front so the per-frame loop reuses them instead of
        // calling getRect each frame.
        val cookieRectHash = LinkedHashMap<UUID, RectF>()
        cookies.filterIsInstance<Cookie>().forEach { cookie ->
            cookieRectHash[cookie.uniqueId] = getRect(cookie)
        }

        // The off-screen target is needed only when some layer is masked.
        if (layerCookiesWithMask.isNotEmpty()) {
            val maskBitmap = overlayBitmap
            if (maskBitmap == null || maskBitmap.width != canvas.width || maskBitmap.height != canvas.height) {
                overlayBitmap = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
                overlayCanvas = Canvas(overlayBitmap!!)
            }
        }

        // Text layers get a second bitmap from renderLayer, used instead of the prerendered bitmap
        // when the animation is line-based.
        val textBitmapsByIndex = HashMap<Int, Bitmap>()
        val prerenderedLayerBitmaps = cookies.mapIndexed { index, cookie ->
            val cookieRect = cookieRectHash[(cookie as Cookie).uniqueId]!!
            val prerenderedBitmap = LayerRenderer.renderToBitmap(
                cookie,
                cookieRect,
                width,
                height,
                textLayersByIndex[index],
            )
            if (textLayersByIndex.containsKey(index)) {
                textBitmapsByIndex[index] = LayerRenderer.renderLayer(
                    cookie,
                    cookieRect,
                    width,
                    height,
                    textLayersByIndex[index]!!,
                )
            }
            prerenderedBitmap
        }

        // The finally block recycles the prerendered bitmaps even if drawing throws.
        try {
        for (frame in currentFrame..lastFrameIndex) {
            // The shared frame bitmap is reused, so each frame starts from a fully transparent
            // canvas.
            bitmap.eraseColor(Color.TRANSPARENT)
            cookies.filterIsInstance<Cookie>().forEachIndexed { layerIndex, cookie ->
                val layerMask = masksByUuid[cookie.uniqueId]
                // Masked layers are drawn off-screen first, then composed onto the main canvas
                val target = if (layerMask != null) {
                    // Cleared per masked layer so pixels of a previous masked layer are not
                    // composed onto the canvas a second time.
                    overlayBitmap?.eraseColor(Color.TRANSPARENT)
                    overlayCanvas!!
                } else {
                    canvas
                }

                // The frame is converted to milliseconds for the interval check: frame 45 at 30
                // fps is 1500 ms.
                if (isInInterval(cookie, frame)) {
                    if (isAnimationOngoing(cookie, frame)) {
                        val animation = cookie.animation!!
                        val interval = cookie.interval!!

                        if (animation.isSupportMultiAnimation) {
                            // Example at 30 fps with interval 1000–5000 ms, startDuration 500 and
                            // endDuration 1000: firstPartEnd 45, secondPartStart 120,
                            // intervalStart 30, durations 15 and 30. Frame 40 gives 10/15/2 ≈
                            // 0.33, frame 80 holds at 0.5, and frame 135 gives 15/30/2 + 0.5 =
                            // 0.75.
                            val firstPartEndFrame = (frameRate * (interval.timeStart + animation.startDuration) / 1000.0f).toInt()
                            val secondPartStartFrame = (frameRate * (interval.timeEnd - animation.endDuration) / 1000.0f).toInt()
                            val intervalStartFrame = (frameRate * interval.timeStart / 1000.0f).toInt()
                            val firstPartDuration = (frameRate * animation.startDuration / 1000.0f).toInt()
                            val secondPartDuration = (frameRate * animation.endDuration / 1000.0f).toInt()

                            // The intro fills the first half of the progress, the outro the second half
                            val progress = when {
                                animation.previousProgress == -1f -> 0f
                                frame < firstPartEndFrame -> (frame - intervalStartFrame).toFloat() / firstPartDuration / 2
                                frame in firstPartEndFrame..<secondPartStartFrame -> 0.5f
                                else -> (frame - secondPartStartFrame).toFloat() / secondPartDuration / 2 + 0.5f
                            }.coerceAtMost(1f)
                            animation.progress = progress

                            val animatedTextLayer = textLayersByIndex[layerIndex]
                            // A ready text layer with a text animation is attached to the current
                            // target with its own drawing disabled for the duration of drawFrame,
                            // then re-enabled afterwards.
                            if (animatedTextLayer != null && animatedTextLayer.isLayoutReady() && PosterTextLayer.hasTextAnimation(animation)) {
                                animatedTextLayer.attachCanvas(target)
                                animatedTextLayer.setDrawingEnabled(false)
                            }
                            // Line-based text animations take the text bitmap; for non-text layers
                            // that lookup would be null, so other animations take the prerendered
                            // layer bitmap.
                            val useTextLineBitmap = animation.type.isTextAnimationWithLines() ||
                                    (animation.isSupportMultiAnimation && animation.currentMultiAnimationPart.isTextAnimationWithLines())

                            AnimationRenderer.drawFrame(
                                animation,
                                target,
                                cookieRectHash[cookie.uniqueId] ?: getRect(cookie),
                                if (useTextLineBitmap) textBitmapsByIndex[layerIndex] else prerenderedLayerBitmaps[layerIndex],
                                animatedTextLayer,
                            )
                            // The mask is applied after the animated frame is drawn so DST_IN
                            // clips what was just drawn on the overlay, at the same progress.
                            if (layerMask != null) {
                                animation.effect.drawMask(
                                    layerMask,
                                    animation.progress,
                                    target,
                                    cookieRectHash[cookie.uniqueId] ?: getRect(cookie),
                                    maskPaint,
                                )
                            }
                            animatedTextLayer?.setDrawingEnabled(true)
                        } else {
                            // Example at 30 fps with timeStart 2000 ms and duration 600 ms: start
                            // frame 60, duration 18 frames, so frame 69 gives progress 0.5 and
                            // frames past 78 are capped at 1.
                            val animationStartFrame = (frameRate * interval.timeStart / 1000.0f).toInt()
                            val animationDuration = (frameRate * animation.duration / 1000.0f).toInt()
                            val progress = if (animation.previousProgress == -1f) 0f else (frame - animationStartFrame).toFloat() / animationDuration
                            animation.progress = progress.coerceAtMost(1f)
                            val animatedTextLayer = textLayersByIndex[layerIndex]
                            if (animatedTextLayer != null && animatedTextLayer.isLayoutReady() && PosterTextLayer.hasTextAnimation(animation)) {
                                animatedTextLayer.attachCanvas(target)
                                animatedTextLayer.setDrawingEnabled(false)
                            }
                            val useTextLineBitmap = animation.type.isTextAnimationWithLines() ||
                                    (animation.isSupportMultiAnimation && animation.currentMultiAnimationPart.isTextAnimationWithLines())

                            AnimationRenderer.drawFrame(
                                animation,
                                target,
                                cookieRectHash[cookie.uniqueId] ?: getRect(cookie),
                                if (useTextLineBitmap) textBitmapsByIndex[layerIndex] else prerenderedLayerBitmaps[layerIndex],
                                animatedTextLayer,
                            )
                            if (layerMask != null) {
                                animation.effect.drawMask(
                                    layerMask,
                                    animation.progress,
                                    target,
                                    cookieRectHash[cookie.uniqueId] ?: getRect(cookie),
                                    maskPaint,
                                )
                            }
                            animatedTextLayer?.setDrawingEnabled(true)
                        }
                    } else if (cookie.animation == null || !cookie.animation!!.isSupportMultiAnimation) {
                        val animatedTextLayer = textLayersByIndex[layerIndex]
                        val textAnimation = cookie.animation
                        if (animatedTextLayer != null && animatedTextLayer.isLayoutReady() && textAnimation != null && PosterTextLayer.hasTextAnimation(textAnimation)) {
                            animatedTextLayer.attachCanvas(target)
                            animatedTextLayer.setDrawingEnabled(false)
                        }
                        // The prerendered bitmap is drawn at the origin, so it already carries the
                        // layer's page position.
                        target.drawBitmap(prerenderedLayerBitmaps[layerIndex], 0f, 0f, basePaint)
                        if (layerMask != null) {
                            target.drawBitmap(layerMask, 0f, 0f, maskPaint)
                        }
                    }
                }
                // Runs for every masked layer, even outside its interval; the overlay was cleared
                // above, so nothing visible is added then.
                if (layerMask != null) canvas.drawBitmap(overlayBitmap!!, 0f, 0f, basePaint)
            }
            // Blocks here until the consumer releases this frame before the bitmap is erased for
            // the next one.
            advanceFrame(true)
        }
        } finally {
            // Prerendered layer and text bitmaps are only needed inside the frame loop.
            prerenderedLayerBitmaps.forEach(Bitmap::recycle)
            textBitmapsByIndex.values.forEach(Bitmap::recycle)
        }
    }

    // Bounds of the layer on the page; falls back to the whole page when empty or off-page
    private fun getRect(layerCookie: LayerCookie): RectF {
        // Starts as the full frame, which non-text, non-SVG layers keep apart from the final
        // bounds check.
        val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        val matrix = Matrix()
        val rotation: Float
        if (layerCookie is TextCookie) {
            // Text position and size are page fractions: textLeft 0.1 and width 0.5 on a 1000 px
            // page give left 100 and right 600.
            rect.left = layerCookie.textLeft * width
            rect.top = layerCookie.textTop * height
            rect.right = rect.left + layerCookie.width * width
            rect.bottom = rect.top + layerCookie.height * height
            rotation = layerCookie.angle
            // The scale pivot is the text box centre before the shadow expansion below, and the
            // scale is applied together with the rotation when the rect is mapped.
            matrix.postScale(1.4f, 1.6f, rect.centerX(), rect.centerY())
            val shadowXRatio = layerCookie.shadowXRatio
            val shadowYRatio = layerCookie.shadowYRatio
            // A shadow ratio widens the side it points to: ratio -0.1 on a 500 px wide box moves
            // left out by 50 px.
            if (shadowXRatio < 0) rect.left -= (abs(shadowXRatio) * rect.width())
            if (shadowXRatio > 0) rect.right += shadowXRatio * rect.width()
            if (shadowYRatio < 0) rect.top -= (abs(shadowYRatio) * rect.height())
            if (shadowYRatio > 0) rect.bottom += shadowYRatio * rect.height()
        } else if (layerCookie is SvgCookies) {
            rect.set(
                EffectTransformUtils.computeRect(
                    layerCookie, width, height,
                    layerCookie.x, layerCookie.y,
                ),
            )
            rotation = layerCookie.angle
            // A CookieBundle is built only to carry the picture scale that computeShadowOffset
            // receives.
            val cookieBundle = CookieBundle(layerCookie.id, layerCookie.filePath, layerCookie.uri?.toString())
            cookieBundle.svgCookies = layerCookie
            var svgPicture: Picture? = null
            if (cookieBundle.svgDocument != null) svgPicture = cookieBundle.svgDocument!!.getPicture()
            if (svgPicture != null) {
                if (cookieBundle.svgDocument!!.hasBounds()) {
                    // Picture size relative to document bounds; without a picture or bounds the
                    // scale stays 1.
                    cookieBundle.pictureScaleX = svgPicture.width / cookieBundle.svgDocument!!.getBounds().width()
                    cookieBundle.pictureScaleY = svgPicture.height / cookieBundle.svgDocument!!.getBounds().height()
                } else {
                    cookieBundle.pictureScaleX = 1f
                    cookieBundle.pictureScaleY = 1f
                }
            } else {
                cookieBundle.pictureScaleX = 1f
                cookieBundle.pictureScaleY = 1f
            }

            val shadowOffset = StickerRenderer.computeShadowOffset(
                RectF(rect),
                cookieBundle,
                layerCookie.shadowXRatio,
                layerCookie.shadowYRatio,
            )

            // A positive offset extends the right or bottom edge, while a zero or negative one is
            // added to the left or top edge, moving it outward when negative.
            if (shadowOffset.first!! > 0) rect.right += shadowOffset.first!!
            else rect.left += shadowOffset.first!!
            if (shadowOffset.second!! > 0) rect.bottom += shadowOffset.second!!
            else rect.top += shadowOffset.second!!
        } else rotation = 0f

        // Rotation pivots on the centre of the shadow-expanded rect.
        matrix.postRotate(rotation, rect.centerX(), rect.centerY())
        // Measured on the unrotated rect: if any edge is negative the page clipping is skipped and
        // the mapped rect is kept, otherwise it is intersected with the page, and no overlap falls
        // back to the full page.
        val outOfBounds = rect.left < 0 || rect.top < 0 || rect.right < 0 || rect.bottom < 0
        matrix.mapRect(rect)
        val fitsInBounds = if (!outOfBounds) rect.intersect(0f, 0f, width.toFloat(), height.toFloat()) else true
        if (rect.width() <= 0 || rect.height() <= 0 || !fitsInBounds) {
            rect.left = 0f
            rect.top = 0f
            rect.right = width.toFloat()
            rect.bottom = height.toFloat()
        }
        return rect
    }

    private fun isAnimationOngoing(layerCookie: Cookie, frame: Int): Boolean {
        // Requires a non-null interval; a multi-part animation counts as ongoing for the whole
        // interval, a single one only for its own duration.
        val interval = layerCookie.interval!!
        val endTime =
            interval.timeStart + (if (layerCookie.animation?.isSupportMultiAnimation == true) {
                layerCookie.interval?.duration ?: 0L
            } else {
                layerCookie.animation?.duration ?: 0
            }).toLong()

        // At 30 fps, start 2000 ms plus duration 600 ms ends at frame 78, so frames up to and
        // including 78 are ongoing.
        return layerCookie.animation?.isAnimationExist == true &&
            layerCookie.interval != null && (
            frameRate * endTime / 1000f >= frame
        )
    }

    private fun isInInterval(layerCookie: Cookie, frame: Int): Boolean {
        // A null interval counts as outside, so such layers are never drawn.
        return layerCookie.interval?.timeInInterval((1000f * frame / frameRate).toLong()) == true
    }

    private fun advanceFrame(frameReady: Boolean) {
        // The counter advances before blocking, so after release it already points at the next
        // frame to render.
        currentFrame++
        hasFrame = frameReady
        waitForFrame()
    }

    // Blocks until the consumer has released the current frame
    private fun waitForFrame() {
        // Marks the render thread as blocked, polls every 5 ms, then clears the flag so each
        // following frame needs its own release.
        waitingForFrame = true
        while (!frameReleased) Thread.sleep(5)
        frameReleased = false
    }

    fun getFrameBitmap(forceBitmap: Boolean): Bitmap? {
        // Returns the shared frame bitmap itself, which is erased and redrawn once the frame is
        // released, so the consumer must finish with it before calling setFrameReleased(true).
        waitingForFrame = false
        return if (hasFrame || forceBitmap) bitmap else null
    }

    fun isWaiting(): Boolean {
        return waitingForFrame
    }

    fun setFrameReleased(frameReleased: Boolean) {
        this.frameReleased = frameReleased
    }

    override fun run() {
        try {
            // Clears the renderer's shared cache before starting; the finally block frees whatever
            // bitmap it holds at the end.
            AnimationRenderer.setCachedBitmap(null)

            animationBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.TRANSPARENT)
            hasFrame = true
            canvas = Canvas(bitmap)

            // The layer that starts first decides the first rendered frame
            val cookie = layerCookies.fold<Cookie, Cookie?>(null) { earliest, candidate ->
                if (earliest == null) candidate
                else if ((candidate.interval?.timeStart ?: 0L) < (earliest.interval?.timeStart ?: 0L)) candidate else earliest
            }

            val startTime = cookie?.interval?.timeStart ?: 0L
            // Start time 1500 ms at 30 fps gives first frame 45; a missing interval counts as time
            // 0, and on ties the earlier layer in the list is kept.
            currentFrame = (startTime * frameRate / 1000.0f).toInt()

            renderFrames(layerCookies)

            // After the last frame both flags are left set, so a polling consumer still sees a
            // waiting renderer with a frame available.
            waitingForFrame = true
            hasFrame = true
        } finally {
            // animationBitmap may be unassigned if allocation threw, so it is freed only when
            // initialized.
            if (::animationBitmap.isInitialized) HackBitmapFactory.free(animationBitmap)
            HackBitmapFactory.free(AnimationRenderer.getCachedBitmap())
            AnimationRenderer.setCachedBitmap(null)

            // Posted from the finally block, so subscribers are notified when rendering ends,
            // whether it completed or threw.
            EventBus.getDefault().post(this)
        }
    }
}
