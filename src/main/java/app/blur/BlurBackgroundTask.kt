package app.blur

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.ixlevia.telmelix.algorithm.BlurAlgorithm
import com.ixlevia.telmelix.algorithm.EffectAlgorithm
import com.ixlevia.telmelix.algorithm.ImagePixelTask
import com.ixlevia.telmelix.algorithm.MaskRenderer
import com.ixlevia.telmelix.algorithm.PixelTaskListener
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.cookie.BlurBackgroundCookies
import com.ixlevia.telmelix.data.cookies.SegmentationTask
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.HackBitmapFactory

/**
 * Blurs the whole image, then draws the unblurred, masked foreground over it and writes the pixels
 * back into sourcePixels.
 */
class BlurBackgroundTask(
    argb: IntArray?, 
    w: Int, 
    h: Int, 
    private val photo: EditableImage?, 
    private val cookies: BlurBackgroundCookies, 
    private val listener: PixelTaskListener?
) : ImagePixelTask(argb, listener, w, h) {

    constructor(argb: IntArray?, w: Int, h: Int, cookies: BlurBackgroundCookies, listener: PixelTaskListener?) : 
        this(argb, w, h, null, cookies, listener)

    private var cachedBitmap: Bitmap? = null
    private var resultBitmap: Bitmap? = null
    private var progressListener: ProgressListener? = null
    private var completionListener: CompletionListener? = null
    private var useCache = false

    /**
     * Any failure frees resultBitmap and is reported through onError. onPixelsReady is not called
     * in that case.
     */
    override fun run() {
        try {
            renderPixels()
        } catch (t: Throwable) {
            HackBitmapFactory.free(resultBitmap)
            listener?.onError(t)
        }
    }

    /**
     * The foreground must be taken from sourcePixels before the blur step, which draws
     * sourcePixels after its algorithm has run on them.
     */
    private fun renderPixels() {
        // Render the final result.
        val resultBitmap = renderResult()

        // Create a new Bitmap for the blurred result.
        val renderer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The canvas starts fully transparent, so an unrecognised blurType leaves the background
        // transparent.
        val canvas = Canvas(renderer)

        // Apply blur effect based on cookies.blurType.
        applyBlurEffect(canvas)

        // Draw the result on top of the blurred background.
        resultBitmap?.let { drawBitmapOnCanvas(canvas, it) }

        // Copy the rendered pixels back into the source array.
        renderer.getPixels(sourcePixels, 0, width, 0, 0, width, height)
        photo?.apply {
            width = this@BlurBackgroundTask.width
            height = this@BlurBackgroundTask.height
        }

        // Notify the listener of the result.
        listener?.onPixelsReady(sourcePixels, width, height)
    }

    /**
     * Renders the result based on the history and returns the resulting bitmap.
     */
    private fun renderResult(): Bitmap? {
        val result: Bitmap?
        result = if (cookies.history.size == 1 && 
                    cookies.history.firstElement() !is SegmentationTask && 
                    cookies.history.firstElement().path().isEmpty()) {
            // Only this branch reuses an earlier resultBitmap. composeMaskedBitmap allocates a new
            // one on every call.
            if (this.resultBitmap == null) {
                allocateResultBitmap()
            }
            this.resultBitmap!!.copy(Bitmap.Config.ARGB_8888, false)
        } else {
            renderCompositeMask()
        }
        // If composeMaskedBitmap returned null, this throws, and run reports the error through
        // onError.
        completionListener?.onBitmapReady(result!!)
        return result
    }

    /**
     * Allocates the result bitmap and copies source pixels into it.
     */
    private fun allocateResultBitmap() {
        resultBitmap = HackBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888)
        // These are the unblurred pixels, so this must run before applyBlurEffect.
        resultBitmap?.setPixels(sourcePixels, 0, resultBitmap!!.width, 0, 0, resultBitmap!!.width, resultBitmap!!.height)
    }

    /**
     * Applies the blur effect based on the blur type specified in cookies.
     */
    private fun applyBlurEffect(canvas: Canvas) {
        if (cookies.blurType == "fast_blur") {
            BlurAlgorithm(sourcePixels, null, width, height, cookies.blurLevel, FeatureFlags.FONT_SIZES).run()
            drawSourcePixels(canvas)
        } else if (cookies.blurType == "radial_motion_blur") {
            // The order is center X, center Y, then angle.
            val params = floatArrayOf(
                cookies.radialBlurCenterX,
                cookies.radialBlurCenterY,
                cookies.radialBlurAngle
            )
            EffectAlgorithm(sourcePixels, null, width, height, -32, params).run()
            drawSourcePixels(canvas)
        }
    }

    /**
     * Draws the source pixels on the canvas.
     */
    private fun drawSourcePixels(canvas: Canvas) {
        val tmpBitmap = Bitmap.createBitmap(sourcePixels, width, height, Bitmap.Config.ARGB_8888)
        // Keeps transparent pixels from the array transparent when drawn.
        tmpBitmap.setHasAlpha(true)
        drawBitmapOnCanvas(canvas, tmpBitmap)
    }

    /**
     * Draws a bitmap on the canvas.
     */
    private fun drawBitmapOnCanvas(canvas: Canvas, bitmap: Bitmap) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
    }

    /**
     * Renders the composite mask for the blur effect based on the history.
     */
    private fun renderCompositeMask(): Bitmap? {
        return composeMaskedBitmap()
    }

    /**
     * Renders the history of the blur effect into a Bitmap.
     */
    fun renderHistory(collageMask: Boolean): Bitmap {
        val result = HackBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888)
        if (collageMask) {
            // The collage mask is rendered over a blue background instead of a transparent one.
            result.eraseColor(Color.BLUE)
        }
        MaskRenderer.renderHistoryOverArgb(
            sourcePixels,
            width,
            height,
            result!!,
            cookies.history,
            null,
            true,
            false,
            false,
            collageMask
        )
        return result
    }

    /**
     * Composes the masked bitmap by applying the mask over the original image.
     */
    private fun composeMaskedBitmap(): Bitmap? {
        val maskBitmap: Bitmap? = if (!useCache) {
            renderHistory(false)
        } else {
            cachedBitmap
        }

        if (maskBitmap == null) return null
        // The mask is freed right after compositing, so listeners must not keep it past this
        // callback.
        progressListener?.onBitmapReady(maskBitmap)
        allocateResultBitmap()

        val finalBitmap = resultBitmap!!
        val canvas = Canvas(finalBitmap)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        // DST_IN keeps the image only where the mask has alpha. For example, mask alpha 128 halves
        // a pixel's alpha.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        canvas.drawBitmap(maskBitmap, 0f, 0f, paint)
        HackBitmapFactory.free(maskBitmap)
        return finalBitmap
    }

    /**
     * Interface for completion and progress listeners.
     */
    interface CompletionListener {
        fun onBitmapReady(bitmap: Bitmap)
    }

    interface ProgressListener {
        fun onBitmapReady(bitmap: Bitmap)
    }

    /**
     * Setters only take effect if called before run.
     */
    fun setCompletionListener(listener: CompletionListener?) {
        completionListener = listener
    }

    fun setProgressListener(listener: ProgressListener?) {
        progressListener = listener
    }
}
