/*
 * Draws a background fill and a transformable foreground bitmap as one composited View, and keeps
 * their state in a SolteRiaCookies object. applyCookies restores the foreground transform and
 * background fill from values stored relative to the background content rect. saveToCookies writes
 * the current state back in the same relative form. onMeasure saves, resizes both layers, then
 * re-applies the cookies, so placement carries over when the size changes. Both layers are drawn
 * through imageMatrix, and touches are mapped back through its inverse before the layers see them.
 */
package com.ixlevia.telmelix.visual.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ixlevia.telmelix.algorithm.SolteRiaAlgorithm
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.BitmapUtils2
import com.ixlevia.telmelix.utils.GradientManager
import com.ixlevia.telmelix.utils.OrientationUtils
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.SerializableRectF
import com.ixlevia.telmelix.utils.TextureRepository
import kotlin.math.min
import telmelix.layers.background.BackgroundLayerRenderer
import telmelix.layers.background.BitmapTransformer

/**
 * This view draws two layers:
 * 1. The background layer
 * 2. The foreground layer
 */
class SolteRiaMainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The last cookies passed to applyCookies; onMeasure writes into this same object and then
     * re-applies it.
     */
    private var cookies: SolteRiaCookies? = null
    /**
     * Set only when a known texture is loaded from a path; copied into the cookies only for
     * non-gradient textures.
     */
    private var backgroundRotated = false

    /**
     * Size from the previous onMeasure; starting at 0 means the first non-zero measure always
     * resizes both layers.
     */
    private var lastWidth = 0
    private var lastHeight = 0

    var onTransformChangedListener: OnTransformChangedListener? = null

    /**
     * imageMatrix maps layer coordinates to view pixels and inverseMatrix maps touches back; both
     * are rebuilt together in updateMatrices.
     */
    private val imageMatrix = Matrix()
    private val inverseMatrix = Matrix()
    /**
     * Area rect in session-bitmap pixels, set by setForegroundBounds; saveToCookies scales it by
     * the fit scale to store areaRect.
     */
    private val foregroundBounds = Rect()

    private val foregroundView = BitmapTransformer(context)
    private val backgroundView = BackgroundLayerRenderer(context)

    private fun onLayoutChanged(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        updateMatrices()
    }

    /**
     * The foreground gets each event first, and the background sees it only if the foreground
     * declines. The listener fires only on ACTION_UP, so moves in the middle of a gesture do not
     * notify it.
     */
    private fun handleTouch(event: MotionEvent): Boolean {
        return when {
            foregroundView.onTouchEvent(event) -> {
                if (event.action == MotionEvent.ACTION_UP) onTransformChangedListener?.onTransformChanged()
                invalidate()
                true
            }

            backgroundView.onTouchEvent(event) -> {
                if (event.action == MotionEvent.ACTION_UP) onTransformChangedListener?.onTransformChanged()
                invalidate()
                true
            }

            else -> false
        }
    }

    /**
     * Fits the background content into the measured size, then fits that result into the actual
     * width and height. For example, content 200x100 in a measured 400x400 view fits to
     * (0,100,400,300). With width and height also 400, the second fit scales by min(1,2)=1 and is
     * the identity.
     */
    private fun updateMatrices() {
        val tmp = Matrix()
        val contentRect = RectF(backgroundView.getContentRect())
        val bounds = RectF(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())

        // Fit the background content into the measured bounds
        tmp.setRectToRect(contentRect, bounds, Matrix.ScaleToFit.CENTER)
        tmp.mapRect(contentRect)

        // Map the fitted content to the view bounds
        val viewBounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val newBounds = RectF(contentRect)
        imageMatrix.setRectToRect(
            newBounds,
            viewBounds,
            Matrix.ScaleToFit.CENTER
        )
        // Matrix.invert leaves inverseMatrix unchanged if imageMatrix cannot be inverted.
        imageMatrix.invert(inverseMatrix)
    }

    /**
     * A null argument changes nothing. The mirror flags are applied before the empty-content
     * check, but the foreground and fill are applied only once the background has a non-empty
     * content rect.
     */
    fun applyCookies(cookies: SolteRiaCookies?) {
        val safeCookies = cookies ?: return
        this.cookies = safeCookies
        backgroundView.setMirrorY(safeCookies.isBgFlipV)
        backgroundView.setMirrorX(safeCookies.isBgFlipH)

        val contentRect = backgroundView.getContentRect()
        if (contentRect.isEmpty) return

        // Compute the transformations
        with(foregroundView) {
            // areaRect holds fractions of the session bitmap, so left 0.25 on an 800-wide bitmap
            // gives 200 px.
            if (safeCookies.areaRect != null && !safeCookies.areaRect.isEmpty) {
                val bitmap = PhotoHolderManager.getSession().bitmap
                val areaRect = Rect(
                    (safeCookies.areaRect.left * bitmap.width).toInt(),
                    (safeCookies.areaRect.top * bitmap.height).toInt(),
                    (safeCookies.areaRect.right * bitmap.width).toInt(),
                    (safeCookies.areaRect.bottom * bitmap.height).toInt()
                )
                setForegroundBounds(areaRect)
            }
            setAlpha(safeCookies.alpha)
            // The stored scale is relative to the fit scale; saveToCookies divides it back out.
            setScale(safeCookies.scale * getFitScale())
            setRotation(safeCookies.angle)
            setRotationStart(safeCookies.angle)

            // With no stored source rect and scale 1, the position comes from setForegroundBounds
            // scaled by the fit scale. Otherwise the offsets are fractions of the content rect:
            // offsetX 0.5 with width 600 and left 20 gives x = 320.
            val offsetX = if (safeCookies.backgroundSrcRect.isEmpty && safeCookies.scale == 1f) {
                val (relativeX, relativeY) = getRelativePosition()
                relativeX * getFitScale() to relativeY * getFitScale()
            } else {
                safeCookies.offsetX * contentRect.width() to safeCookies.offsetY * contentRect.height()
            }
            setTranslation(offsetX.first + contentRect.left, offsetX.second + contentRect.top)
        }

        // Get info for rendering the background
        val cookiesTexture = safeCookies.textureId
        // -1 when the current fill is a color or any other non-texture fill.
        val curTexture = when (val fill = backgroundView.getFill()) {
            is BackgroundLayerRenderer.BackgroundFill.TextureFill -> fill.getTextureId()
            is BackgroundLayerRenderer.BackgroundFill.BitmapFill -> fill.getTextureId()
            else -> -1
        }
        val texturePreviewSize = ResourceUtils.getRealDisplaySize(context)
        val bitmap = PhotoHolderManager.getSession().bitmap

        // Draw the background
        when {
            // Set the selected texture or gradient
            cookiesTexture != -1 &&
                (TextureRepository.isAvailable(cookiesTexture) || GradientManager.isGradientId(cookiesTexture)) -> {
                // Don't re-draw the texture
                if (cookiesTexture == curTexture) {
                    // This early return skips the fill branches below.
                    invalidate()
                    return
                }

                when {
                    TextureRepository.isKnownId(cookiesTexture) -> {
                        // Textures load at the smaller side of the real display size.
                        val size = min(texturePreviewSize.x, texturePreviewSize.y)
                        val texture = if (cookiesTexture == 100001999) {
                            BitmapUtils2.createBackgroundBitmap(bitmap)
                        } else {
                            val texturePath = TextureRepository.getInstance().getPhotoPathOf(cookiesTexture)
                            // The loaded texture is rotated by the orientation found for its path,
                            // and that result is kept in backgroundRotated.
                            val loadTexture = BitmapLoader.loadScaledBitmapWithPack(texturePath, 0, size, null, TextureRepository.getInstance().getPackKey(cookiesTexture))
                            val rotationInfo = OrientationUtils.getRotationInfo(texturePath)
                            backgroundRotated = rotationInfo.isRotated
                            BitmapUtils.rotateBitmap(loadTexture, rotationInfo.angle)
                        }

                        // Passes the stored source rect so the saved crop of the texture is
                        // restored.
                        setBackgroundTexture(cookiesTexture, texture, RectF(safeCookies.backgroundSrcRect))
                    }

                    TextureRepository.isBelowUserRange(cookiesTexture) -> {
                        // If no texture is found, the previous fill is left as it was.
                        if (TextureRepository.getInstance().getTexture(cookiesTexture) != null) {
                            val texture = TextureRepository.getInstance().getBitmap(
                                cookiesTexture,
                                texturePreviewSize.x,
                                texturePreviewSize.y
                            )
                            setTextureBitmap(cookiesTexture, texture)
                        }
                    }

                    else -> {
                        // If the gradient texture is missing, the fill is left unchanged.
                        // Otherwise the gradient is rendered at the session bitmap size.
                        if (GradientManager.getInstance().getGradientTexture(cookiesTexture) != null) {
                            val texture = GradientManager.getInstance().getGradientBitmap(cookiesTexture, bitmap.width, bitmap.height, null)
                            setTextureBitmap(cookiesTexture, texture)
                        }
                    }
                }
            }

            // Set the original image as the background
            !safeCookies.isTransparentBackground && safeCookies.backgroundColor == 0 -> {
                val texture = bitmap
                setBackgroundTexture(100001999, texture)
            }

            // The color fill is set only when both blur values are -1; otherwise no branch matches
            // and the fill stays.
            safeCookies.blurLevel == -1f && safeCookies.radialBlurAngle == -1f -> {
                setBackgroundColor(safeCookies.backgroundColor)
            }
        }

        invalidate()
    }

    /**
     * The default empty source rect is passed to BitmapFill.
     */
    fun setBackgroundTexture(textureId: Int, bitmap: Bitmap, cookiesSrcRect: RectF = RectF()) {
        backgroundView.setFill(BackgroundLayerRenderer.BackgroundFill.BitmapFill(textureId, bitmap, cookiesSrcRect))
        invalidate()
    }

    fun setTextureBitmap(textureId: Int, bitmap: Bitmap) {
        backgroundView.setFill(BackgroundLayerRenderer.BackgroundFill.TextureFill(textureId, bitmap))
        invalidate()
    }

    /**
     * roundOut gives the smallest integer rect that encloses the float content rect.
     */
    fun getBackgroundRect(): Rect =
        Rect().also {
            backgroundView.getContentRect().roundOut(it)
        }

    /**
     * Save the current state of the foreground and the background into [cookies].
     */
    fun saveToCookies(cookies: SolteRiaCookies) {
        // With empty content nothing is written, so the cookies keep their earlier values.
        val contentRect = backgroundView.getContentRect()
        if (contentRect.isEmpty) return

        // Save rendering data
        val backgroundRect = backgroundView.getImageRect()
        // foregroundBounds is scaled by the fit scale, then divided by the content size to store
        // fractions.
        val mattingRect = RectF(foregroundBounds).apply {
            left *= foregroundView.getFitScale()
            top *= foregroundView.getFitScale()
            right *= foregroundView.getFitScale()
            bottom *= foregroundView.getFitScale()
        }

        // Save foreground info
        cookies.offsetX = (foregroundView.getTranslateX() - contentRect.left) / contentRect.width()
        cookies.offsetY = (foregroundView.getTranslateY() - contentRect.top) / contentRect.height()
        cookies.angle = foregroundView.getRotation()
        cookies.scale = foregroundView.getScale() / foregroundView.getFitScale()
        cookies.areaRect = SerializableRectF(
            mattingRect.left / contentRect.width(),
            mattingRect.top / contentRect.height(),
            mattingRect.right / contentRect.width(),
            mattingRect.bottom / contentRect.height()
        )

        // Save background info
        val bitmap = PhotoHolderManager.getSession().bitmap
        // Falls back to the session bitmap size when the renderer reports no bitmap size.
        val bitmapSize = backgroundView.getBitmapSize() ?: Pair(bitmap.width, bitmap.height)
        cookies.setOriginalSmallSize(bitmap.width, bitmap.height)
        // Texture scale, size and rotation are recorded only for a real texture: the id is not -1
        // and is not a gradient.
        if (cookies.textureId != -1 &&
            !GradientManager.isGradientId(cookies.textureId)
        ) {
            cookies.textureShaderScale = foregroundView.getFitScale() / backgroundView.getContentRect().width()
            cookies.setBackgroundSmallSize(bitmapSize.first, bitmapSize.second)
            cookies.backgroundRotated = backgroundRotated
        }
        // The ratio of SolteRiaAlgorithm.emptyBitmapSize to the background bitmap width.
        cookies.minAreaSizeRatio = SolteRiaAlgorithm.emptyBitmapSize.toFloat() / bitmapSize.first.toFloat()
        // Image rect as fractions of the bitmap size, e.g. left 100 on a 1000-wide bitmap stores
        // 0.1.
        cookies.backgroundSrcRect = SerializableRectF(
            backgroundRect.left / bitmapSize.first.toFloat(),
            backgroundRect.top / bitmapSize.second.toFloat(),
            backgroundRect.right / bitmapSize.first.toFloat(),
            backgroundRect.bottom / bitmapSize.second.toFloat()
        )
    }

    /**
     * Both layers draw in content coordinates under imageMatrix, and the background goes first so
     * the foreground is on top. restoreToCount in finally keeps the canvas balanced even if
     * drawing throws.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val saveCount = canvas.save()
        try {
            canvas.concat(imageMatrix)
            backgroundView.draw(canvas)
            foregroundView.draw(canvas)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Saving happens before setViewSize, so the relative values use the old size and are
        // re-applied against the new one.
        if (lastWidth != measuredWidth || lastHeight != measuredHeight) {
            // Handle view size changes
            val cookies = if (measuredWidth != 0 && measuredHeight != 0 && this.cookies != null) {
                // Save current cookies
                saveToCookies(this.cookies!!)
                this.cookies
            } else null

            backgroundView.setViewSize(measuredWidth, measuredHeight)
            foregroundView.setViewSize(measuredWidth, measuredHeight)

            // Re-apply the cookies
            cookies?.let { applyCookies(it) }

            lastWidth = measuredWidth
            lastHeight = measuredHeight
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A copy is transformed, so the caller's event keeps view coordinates; the copy is
        // recycled after handling.
        val result = with(MotionEvent.obtain(event)) {
            transform(inverseMatrix)
            val result = handleTouch(this)
            recycle()
            result
        }

        return result
    }

    /**
     * The aspect ratio is passed to the background's setZoom.
     */
    fun setAspectRatio(aspectRatio: Float) {
        backgroundView.setZoom(aspectRatio)
        invalidate()
    }

    override fun setBackgroundColor(color: Int) {
        backgroundView.setFill(BackgroundLayerRenderer.BackgroundFill.ColorFill(color))
        invalidate()
    }

    /**
     * Enabling also turns on foreground dragging, its border and background touch; disabling turns
     * all three off.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        foregroundView.setInteractive(enabled)
        foregroundView.setBorderVisible(enabled)
        backgroundView.setTouchEnabled(enabled)
    }

    fun setForeground(bitmap: Bitmap) {
        foregroundView.setBitmap(bitmap)
    }

    /**
     * Stores the bounds for saveToCookies and sets the relative position that applyCookies reads
     * when there is no source rect.
     */
    fun setForegroundBounds(bounds: Rect) {
        foregroundBounds.set(bounds)
        foregroundView.setRelativePosition(bounds.left.toFloat(), bounds.top.toFloat())
    }

    fun interface OnTransformChangedListener {
        fun onTransformChanged()
    }

    /**
     * Rebuilds the matrices after every layout pass, since they depend on width and height.
     */
    init {
        addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            onLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        }
    }
}
