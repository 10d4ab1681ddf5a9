/*
 * Draws a base bitmap, fitted and centred in the view, and a stack of sticker overlays (bitmap or
 * SVG cliparts) above it, together with a centring guide, a colour-picker preview and an optional
 * grid, all under one extra matrix. Stickers live in an ordered list: the last element is drawn on
 * top and is the selected one, and most edit methods act on it. addClipart builds SvgCookies and
 * branches to the bitmap path or the SVG path, and decoded bitmaps are cached under "id_fileName"
 * or "id_resId" keys. Touches are mapped through the inverse matrix, offered first to the
 * colour-picker preview, then routed from the top sticker down. A touched lower sticker moves to
 * the top of the list. The view observes every sticker controller and redraws on each
 * notification.
 */
package com.ixlevia.telmelix.visual.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.ixlevia.telmelix.data.Clipart
import com.ixlevia.telmelix.data.MultiClipart
import com.ixlevia.telmelix.data.cookies.CookieBundle
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.BitmapCache
import com.ixlevia.telmelix.utils.BlendModeParser
import com.ixlevia.telmelix.utils.CenteringGuide
import com.ixlevia.telmelix.utils.StickerLogger
import com.ixlevia.telmelix.utils.StickersStore
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.utils.packs.PackKey
import com.larvalabs.svgandroid.SVGParseException

import app.resources.ResourceIds2

import java.util.Observable
import java.util.Observer
import java.util.UUID
import java.util.Vector

import svg.SvgLoader

import kotlin.math.min

import app.listeners.HistoryListener

import app.overlay.StickerRenderer
import app.overlay.TouchOverlayController

import wh.TextEditCallback

class StickersView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), Observer {

    /**
     * Size of the base bitmap in its own pixels. setBitmap or setViewSize sets it, and
     * fitImageMatrix reads it.
     */
    private var bitmapWidth = 0
    private var bitmapHeight = 0
    /**
     * Set when a sticker is added or recoloured. It is cleared only when removeTopSticker empties
     * the list, and hasChanges exposes it.
     */
    private var modified = false
    /**
     * Top-left corner of the fitted bitmap in view coordinates, computed by fitImageMatrix and
     * handed to the grid overlay on every draw.
     */
    private var offsetX = 0f
    private var offsetY = 0f

    /**
     * Displayed bitmap size. setBitmap stores the scaled size, setViewSize stores the raw size,
     * and the grid overlay is sized from it.
     */
    private val viewSize = Point()
    private val centerPoint = Point()
    /**
     * Rectangle of the fitted bitmap in view coordinates. Every new sticker gets it through
     * createSticker, and touchHandler uses it in onLayout once it is non-empty.
     */
    private val bounds = Rect()

    private val bitmapCache = BitmapCache()
    /**
     * Extra transform concatenated before all drawing. fitBoundsToHeight keeps inverseMatrix in
     * sync with it so that touches land in drawing coordinates; both start as identity.
     */
    private val stickerMatrix = Matrix()
    private val inverseMatrix = Matrix()
    private val gridOverlay = GuideOverlay()
    /**
     * List order is draw order, and the last element is the top, selected sticker.
     */
    private val stickers = ArrayList<TouchOverlayController>()
    private val touchHandler = CenteringGuide()
    /**
     * When false, onTouchEvent consumes every event without routing it, the top sticker is not
     * drawn as selected, and new stickers are not centred on load.
     */
    private var touchEnabled = true
    /**
     * When true, onDraw draws nothing unless the drawable holds a live, unrecycled bitmap.
     */
    private var needBitmap = true
    private var selectionListener: HistoryListener<TouchOverlayController>? = null
    val colorPickerPreview = ColorChangeHost()
    /**
     * While this is set, new stickers are created locked, and update() notifies it.
     */
    private var removeLayerListener: TextEditCallback? = null

    init {
        // MATRIX scale type makes the view use the imageMatrix set by fitImageMatrix as it stands.
        scaleType = ImageView.ScaleType.MATRIX
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Maps the bitmap rectangle onto the view with CENTER, which scales uniformly and centres.
     * Example: a 2000x1000 bitmap in a 1000x1000 view gets scale 0.5 and maps to 1000x500, so
     * bounds become (0,250,1000,750), offsetX is 0 and offsetY is 250.
     */
    private fun fitImageMatrix() {
        val bitmapRect = RectF(.0f, .0f, bitmapWidth.toFloat(), bitmapHeight.toFloat())
        val viewRect = RectF(.0f, .0f, width.toFloat(), height.toFloat())

        val matrix = Matrix()
        matrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER)
        // mapRect rewrites bitmapRect in place into its displayed rectangle, and bounds and
        // offsets are read from it.
        matrix.mapRect(bitmapRect)

        bounds.set(bitmapRect.left.toInt(), bitmapRect.top.toInt(), bitmapRect.right.toInt(), bitmapRect.bottom.toInt())

        offsetX = bitmapRect.left
        offsetY = bitmapRect.top

        imageMatrix = matrix
    }

    private fun updateCenterPoint() {
        centerPoint.x = width / 2
        centerPoint.y = height / 2
    }

    /**
     * Builds a bitmap sticker. A multi-file clipart gets one entry per file, each with a blend
     * mode parsed from its file name; a single-file clipart gets one entry without a mode. Bitmaps
     * are decoded at the view's current width and height. Any decode failure logs and returns null
     * with no sticker added, though bitmaps decoded earlier in the loop stay cached.
     */
    private fun addImageSticker(cookies: SvgCookies, packKey: PackKey?): TouchOverlayController? {
        val sticker = cookies.uri
        val bundle = CookieBundle(cookies.id, cookies.filePath, sticker?.toString())
        val fileNames = cookies.fileNames

        if (fileNames != null && fileNames.isNotEmpty()) {
            for (fileName in fileNames) {
                // Per-file cache key. For example, id 12 with file "a.png" gives "12_a.png".
                val key = "${cookies.id}_$fileName"
                val bitmap =
                    if (bitmapCache.contains(key)) bitmapCache.get(key, true)
                    else {
                        val decoded = StickerRenderer.decodeStickerBitmap(
                            cookies.resId, cookies.fileRootPath + fileName, sticker, width, height, packKey
                        )
                            ?: run {
                                StickerLogger.logSaveOnSdCardError(cookies)
                                // This return leaves addImageSticker itself, because run is
                                // inline, so the partly filled bundle is dropped.
                                return null
                            }
                        bitmapCache.put(key, decoded)
                        decoded
                    }

                val mode = BlendModeParser.parseMode(fileName)
                bundle.addLayer(CookieBundle.Layer(key, bitmap, mode))
            }
        } else {
            val key = "${cookies.id}_${cookies.resId}"
            val bitmap =
                if (bitmapCache.contains(key)) bitmapCache.get(key, true)
                else {
                    val decoded = StickerRenderer.decodeStickerBitmap(cookies.resId, cookies.filePath, sticker, width, height, packKey)
                        ?: run {
                            StickerLogger.logSaveOnSdCardError(cookies)
                            return null
                        }
                    bitmapCache.put(key, decoded)
                    decoded
                }

            bundle.addLayer(CookieBundle.Layer(key, bitmap, null))
        }

        bundle.resId = cookies.resId
        bundle.svgCookies = cookies

        // The new controller is observed by this view and shares bounds. It is appended as the top
        // sticker, and setActive gives it the selection.
        val touchOverlayController = createSticker()
        touchOverlayController.cookies = bundle
        touchOverlayController.setScaleHandlesVisible(StickersStore.isStickerHidden(bundle.id))
        // Stickers are locked whenever a remove-layer listener is registered.
        touchOverlayController.setLocked(removeLayerListener != null)
        stickers.add(touchOverlayController)
        setActive(touchOverlayController)
        modified = true

        return touchOverlayController
    }

    /**
     * With cookies, as in duplication, every field is copied and a fresh random unique id is
     * assigned so the copy is distinct. Without cookies, the left and top offsets start at
     * Float.MIN_VALUE, the smallest positive float. packKey defaults to the store's key for the
     * clipart id.
     */
    fun addClipart(clipart: Clipart, cookies: SvgCookies?, packKey: PackKey? = StickersStore.getKeyForStickerId(clipart.id)): TouchOverlayController? {
        val svgCookies = SvgCookies(clipart.id)

        if (cookies != null) {
            svgCookies.copy(cookies)
            svgCookies.setUniqueId(UUID.randomUUID())
        } else {
            svgCookies.setLeftOffset(Float.MIN_VALUE)
            svgCookies.topOffset = Float.MIN_VALUE
        }

        // A MultiClipart supplies a root path plus file names and takes the multi-entry branch of
        // addImageSticker. Other cliparts use a single file path.
        if (clipart is MultiClipart) {
            svgCookies.setFileRootPath(clipart.path)
            svgCookies.setFileNames(clipart.fileNames)
        } else {
            svgCookies.setFilePath(clipart.path)
        }

        svgCookies.setUri(clipart.uri?.let { Uri.parse(it) })
        svgCookies.setResId(clipart.resId)
        svgCookies.isImage = clipart.isImage

        return if (svgCookies.isImage) addImageSticker(svgCookies, packKey)
        else addSvgSticker(svgCookies)
    }

    /**
     * Loads the SVG from file path, uri or resource id. If loading gives null, it logs and returns
     * null. Unlike the bitmap path, cookies are attached with setCookiesNoReset.
     */
    private fun addSvgSticker(cookies: SvgCookies): TouchOverlayController? {
        val sticker = cookies.uri
        val svgDocument = SvgLoader.load(context, cookies.filePath, sticker, cookies.resId) ?: run {
            StickerLogger.logSaveOnSdCardError(cookies)
            return null
        }

        val bundle = CookieBundle(cookies.id, cookies.filePath, sticker?.toString())

        bundle.resId = cookies.resId
        bundle.svgDocument = svgDocument
        bundle.svgCookies = cookies

        val touchOverlayController = createSticker()
        touchOverlayController.setCookiesNoReset(bundle)
        touchOverlayController.setScaleHandlesVisible(StickersStore.isStickerHidden(bundle.id))
        touchOverlayController.setLocked(removeLayerListener != null)
        stickers.add(touchOverlayController)
        setActive(touchOverlayController)
        modified = true

        return touchOverlayController
    }

    /**
     * Posted by duplicateTopSticker when the copy could not be created.
     */
    private fun showToast(stickersView: StickersView) {
        val context = stickersView.context
        AppToast.show(context, ResourceIds2.frame_failed_to_set_frame)
    }

    private fun createSticker(): TouchOverlayController =
        TouchOverlayController(context).apply {
            addObserver(this@StickersView)
            setBounds(this@StickersView.bounds)
            // Stickers centre themselves on load only while touch is enabled.
            setCenterOnLoad(touchEnabled)
        }

    /**
     * Returns 0 for an empty list. Otherwise svgIndex must be in range, or the list access throws.
     */
    private fun getTextureOfSticker(svgIndex: Int): Int {
        if (stickers.isEmpty()) return 0

        val sticker = stickers[svgIndex]
        return sticker.textureId
    }

    /**
     * isSnapEnabled serves as the selection mark: exactly the stickers whose uuid matches get it,
     * and the touch handlers treat that sticker as selected.
     */
    private fun setActive(activeSticker: TouchOverlayController) {
        for (sticker in stickers) {
            sticker.isSnapEnabled = sticker.uuid == activeSticker.uuid
        }
    }

    /**
     * Runs before routing. It uses event.action, not actionMasked, so only plain DOWN and UP
     * match. On DOWN each sticker is armed if it is selected or its content is hit, and the
     * selected one is also armed when its outline is hit, which turns on isAutoFit. On UP every
     * sticker leaves autofit and has its bounds snapped by touchHandler through shiftLeftTop.
     */
    private fun handleDownTouch(event: MotionEvent) {
        for (sticker in stickers) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    sticker.isActive = sticker.isSnapEnabled || sticker.touchesContent(event)

                    if (sticker.isSnapEnabled) {
                        sticker.isAutoFit = sticker.touchesOutline(event)

                        if (sticker.isAutoFit) {
                            sticker.isActive = true
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    sticker.isAutoFit = false

                    val rect = sticker.bounds
                    touchHandler.applySnap(rect, sticker::moveBy)
                }
            }
        }
    }

    /**
     * Removes the top sticker. For bitmap stickers it drops the bundle entries whose cache
     * operation is releasable. If the removed sticker has no svgCookies, the method returns right
     * after removal.
     */
    fun removeTopSticker() {
        if (stickers.isEmpty()) return

        val touchOverlayController = stickers.removeAt(stickerCount - 1)
        val svgCookies = touchOverlayController.cookies?.svgCookies ?: return

        if (svgCookies.isImage) {
            touchOverlayController.cookies?.layers?.let {
                val iterator = it.iterator()

                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    val operation = bitmapCache.getOperation(entry.key)

                    if (operation?.isReleasable == true) {
                        iterator.remove()
                    }
                }
            }
        }

        // The modified flag is reset only when no sticker remains.
        if (stickers.isEmpty()) modified = false

        // The new top sticker, if any, becomes the selected one.
        val lastSticker = stickers.lastOrNull()

        if (lastSticker != null) {
            setActive(lastSticker)
        }

        invalidate()
    }

    /**
     * Rebuilds stickerMatrix so the bounds fit a box of the same width and height i, centred, then
     * shifted by imageMatrix's X translation (values[2]). It stores the inverse for touch mapping
     * and sets grid bounds to the mapped rectangle. Example: bounds (0,250,1000,750) with i=250
     * gives scale 0.5 and, with zero translation, maps to (250,0,750,250). Empty bounds make it a
     * no-op.
     */
    fun fitBoundsToHeight(i: Float) {
        if (bounds.isEmpty) return

        val bitmapRect = RectF(bounds)
        val viewRect = RectF(.0f, .0f, bitmapRect.width(), i)

        val matrix = Matrix()
        matrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER)

        val values = FloatArray(9)
        imageMatrix.getValues(values)

        stickerMatrix.reset()
        stickerMatrix.preConcat(matrix)
        stickerMatrix.postTranslate(values[2], 0f)
        stickerMatrix.invert(inverseMatrix)
        stickerMatrix.mapRect(bitmapRect)

        GridPainter.setBounds(bitmapRect.left, bitmapRect.top, bitmapRect.right, bitmapRect.bottom)
        invalidate()
    }

    /**
     * Marks the view modified and stores the colour on the indexed sticker.
     * setActiveElementNewColor catches the declared SVGParseException.
     */
    @Throws(SVGParseException::class)
    fun setStickerColor(svgIndex: Int, i: Int) {
        if (stickers.isEmpty()) return

        modified = true

        val sticker = stickers[svgIndex]
        sticker.newColor = i
    }

    fun resetTopSticker() {
        if (stickers.isEmpty()) return

        val sticker = stickers[stickerCount - 1]
        sticker.resetScale()
    }

    /**
     * Unlike the colour setter, this does not mark the view modified.
     */
    fun setStickerGlow(svgIndex: Int, i: Int) {
        if (stickers.isEmpty()) return

        val sticker = stickers[svgIndex]
        sticker.glowColor = i
    }

    /**
     * Treats the given size as both the bitmap size and the displayed size, and leaves imageMatrix
     * untouched.
     */
    fun setViewSize(width: Int, height: Int) {
        viewSize.set(width, height)
        bitmapHeight = height
        bitmapWidth = width
        centerPoint.set(width / 2, height / 2)
        gridOverlay.updateBitmap(width)

        invalidate()
    }

    val stickerCount: Int
        get() = stickers.size

    val activeElement: TouchOverlayController?
        get() = stickers.getOrNull(stickerCount - 1)

    val activeElementColor: Int
        get() = if (stickers.isNotEmpty()) getStickerColor(stickerCount - 1) else 0

    val activeElementTexture: Int
        get() = if (stickers.isNotEmpty()) getTextureOfSticker(stickerCount - 1) else 0

    /**
     * Returns 255, full opacity, when there are no stickers.
     */
    fun getSVGAlpha(): Int = if (stickers.isNotEmpty()) stickers[stickerCount - 1].alpha else 255

    /**
     * The top sticker is rotated back, centred, then rotated again, so centring happens in its
     * unrotated frame and its angle is kept.
     */
    fun alignTopHorizontal() {
        if (stickers.isEmpty()) return

        val sticker = stickers[stickerCount - 1]
        sticker.rotateCounterClockwise()
        sticker.centerHorizontally()
        sticker.rotateClockwise()
    }

    fun alignTopVertical() {
        if (stickers.isEmpty()) return

        val sticker = stickers[stickerCount - 1]
        sticker.rotateCounterClockwise()
        sticker.centerVertically()
        sticker.rotateClockwise()
    }

    /**
     * Clears every cached bitmap and removes sticker shadows. onDetachedFromWindow also calls it.
     */
    fun releaseResources() {
        bitmapCache.clear()

        for (sticker in stickers) {
            sticker.removeShadow()
        }
    }

    /**
     * Copies the top sticker through its clipart and cookies, offset by half its smaller side.
     * Example: a 200x100 sticker with left 100 in a 1000-wide view gives offset min(100, 50) = 50,
     * and since 100 + 50 < 1000, dx = 50; a copy that would cross the right or bottom edge moves
     * left or up instead. The copy gets the texture blend again when textureId > 0. Any
     * exception, including a missing clipart, is swallowed and nothing is added.
     */
    fun duplicateTopSticker() {
        if (stickers.isEmpty()) return

        val sticker = stickers[stickerCount - 1]
        val clipart = StickersStore.getInstance().getClipart(sticker.cookieId)

        try {
            val rect = sticker.bounds
            val offset = min(rect.width() / 2f, rect.height() / 2f)

            var dx = 0f
            var dy = 0f

            if (rect.right + offset > width && rect.left - offset > 0) dx = -offset
            else if (rect.left + offset < width) dx = offset

            if (rect.bottom + offset > height && rect.top - offset > 0) dy = -offset
            else if (rect.top + offset < height) dy = offset

            val svgCookies = sticker.toCookies()

            val newSticker = addClipart(clipart!!, svgCookies)
            // The toast is posted to the view's message queue rather than shown inline.
            if (newSticker == null) post { showToast(this) } else {
                newSticker.moveBy(dx, dy)

                if (svgCookies.textureId > 0) {
                    newSticker.setTextureBlend(svgCookies.textureId, true)
                }

                invalidate()
            }
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * Snapshots the cookies in draw order, skipping stickers without cookies.
     */
    fun getSvgCookiesList(): Vector<SvgCookies> {
        val svgCookies = Vector<SvgCookies>()

        for (sticker in stickers) {
            if (sticker.hasCookies()) {
                svgCookies.add(sticker.toCookies())
            }
        }

        return svgCookies
    }

    /**
     * Clears the selection mark of every sticker, so none is drawn or handled as selected until a
     * touch selects one again.
     */
    fun resetSelection() {
        for (sticker in stickers) {
            sticker.isSnapEnabled = false
        }
        invalidate()
    }

    /**
     * Nothing here re-enables touch.
     */
    fun disableTouch() {
        touchEnabled = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        colorPickerPreview.releaseBitmaps()
        selectionListener = null
        releaseResources()
    }

    /**
     * Draw order under stickerMatrix is base image, guides, stickers from bottom to top, picker
     * preview, then grid. save and restore keep the matrix from leaking to later drawing.
     */
    override fun onDraw(canvas: Canvas) {
        if (needBitmap) {
            val drawable = drawable ?: return
            val bitmap = (drawable as BitmapDrawable).bitmap
            if (bitmap == null || bitmap.isRecycled) return
        }
        canvas.save()
        canvas.concat(stickerMatrix)
        super.onDraw(canvas)
        touchHandler.draw(canvas)

        for (i in stickers.indices) {
            val sticker = stickers[i]
            // Only the last sticker is drawn as selected, and only while touch is enabled.
            sticker.draw(canvas, 0, 0, touchEnabled && i == stickers.size - 1, false)
        }

        colorPickerPreview.draw(canvas)

        if (gridOverlay.isEnabled) {
            // Offset and size are pushed every frame because setBitmap and setViewSize can change
            // them at any time.
            gridOverlay.setOffset(offsetX, offsetY)
            gridOverlay.setSize(viewSize.x, viewSize.y)
            gridOverlay.draw(canvas)
        }

        canvas.restore()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The guides use the layout rectangle until fitted bounds exist.
        if (bounds.isEmpty) {
            touchHandler.setBounds(left, top, right, bottom)
        } else {
            touchHandler.setBounds(bounds)
        }
    }

    /**
     * The event is transformed in place into drawing coordinates. The picker preview gets it
     * first; with touch disabled every event is consumed, and with no stickers it returns false.
     * Stickers are tried from top to bottom, and the first one that consumes the event ends
     * routing. If none does, only DOWN returns true, so the gesture keeps coming.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        event.transform(inverseMatrix)
        if (colorPickerPreview.handleTouch(this, event)) return true

        if (touchEnabled) {
            if (stickers.isEmpty()) return false
            handleDownTouch(event)

            // Read after handleDownTouch. When the top sticker is in outline mode, only the
            // selected sticker receives the event.
            val autoFit = stickers.last().isAutoFit

            for (i in stickers.size - 1 downTo 0) {
                val sticker = stickers[i]

                if ((!sticker.isSnapEnabled && autoFit) || !sticker.isActive) continue

                if (sticker.dispatchTouch(event)) {
                    when (event.actionMasked) {
                        // A hit on an unselected lower sticker selects it and moves it to the top.
                        // Example: with [A,B,C] and C selected, touching A gives [B,C,A] with A
                        // selected, and the listener receives C.
                        MotionEvent.ACTION_DOWN -> if (!sticker.isSnapEnabled && i != stickerCount - 1) {
                            val activeSticker = stickers[stickerCount - 1]

                            activeSticker.isSnapEnabled = false
                            sticker.isSnapEnabled = true

                            stickers.removeAt(i)
                            stickers.add(sticker)

                            selectionListener?.onHistoryChanged(activeSticker, false)
                            invalidate()
                        }
                        MotionEvent.ACTION_UP -> {
                            sticker.isActive = false
                            sticker.isAutoFit = false
                        }
                        MotionEvent.ACTION_MOVE -> {
                            val rect = sticker.bounds
                            // While dragging, the guides follow the moving sticker's bounds.
                            touchHandler.updateSnapFromRectF(rect)
                        }
                    }

                    return true
                }
            }

            return event.action == MotionEvent.ACTION_DOWN
        }

        return true
    }

    fun flipTopHorizontal() {
        if (stickers.isEmpty()) return

        val sticker = stickers[stickerCount - 1]
        sticker.flipHorizontal()
    }

    fun flipTopVertical() {
        if (stickers.isEmpty()) return

        val sticker = stickers[stickerCount - 1]
        sticker.flipVertical()
    }

    fun getStickerColor(svgIndex: Int): Int {
        if (stickers.isEmpty()) return 0

        val sticker = stickers[svgIndex]
        return sticker.newColor
    }

    /**
     * Parse errors from recolouring are swallowed here.
     */
    fun setActiveElementNewColor(i: Int) {
        if (stickers.isEmpty()) return

        try {
            setStickerColor(stickerCount - 1, i)
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * The angle is assigned between the two rotation calls, and the shadow is then repositioned to
     * match.
     */
    fun setAngle(f: Float) {
        if (stickers.isEmpty()) return

        val sticker = stickers[stickerCount - 1]
        sticker.rotateCounterClockwise()
        sticker.angle = f
        sticker.rotateClockwise()
        sticker.refreshShadowPosition()
    }

    /**
     * A null bitmap is ignored. The method records the bitmap size, refits the image matrix,
     * recentres, then stores the scaled size as viewSize. Example: 2000x1000 at scale 0.5 gives a
     * viewSize of 1000x500. The grid and GridPainter are updated to match.
     */
    fun setBitmap(bitmap: Bitmap?) {
        if (bitmap == null) return

        super.setImageBitmap(bitmap)

        if (bitmapHeight != bitmap.height || bitmapWidth != bitmap.width) {
            bitmapHeight = bitmap.height
            bitmapWidth = bitmap.width
        }

        fitImageMatrix()
        updateCenterPoint()

        val matrix = imageMatrix
        val values = FloatArray(9)
        matrix.getValues(values)

        val newWidth = (bitmap.width * values[Matrix.MSCALE_X]).toInt()
        val newHeight = (bitmap.height * values[Matrix.MSCALE_Y]).toInt()

        viewSize.x = newWidth
        viewSize.y = newHeight

        gridOverlay.updateBitmap(newWidth)
        GridPainter.setBounds(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat())
    }

    /**
     * The same Rect object is handed to every sticker, so all stickers share one bounds instance.
     */
    fun setBounds(bounds: Rect) {
        this.bounds.set(bounds)

        for (sticker in stickers) {
            sticker.setBounds(this.bounds)
        }
    }

    /**
     * Flips only when the current state differs, so repeated calls with the same value change
     * nothing.
     */
    fun setFlipHorizont(isFlipHorizont: Boolean) {
        if (stickers.isEmpty()) return

        if (this.isTopFlippedHorizontal != isFlipHorizont) {
            flipTopHorizontal()
        }
    }

    fun setFlipVert(isFlipVert: Boolean) {
        if (stickers.isEmpty()) return

        if (this.isTopFlippedVertical != isFlipVert) {
            flipTopVertical()
        }
    }

    /**
     * On an empty list setStickerGlow returns before index -1 is used.
     */
    fun setGlowColor(i: Int) {
        setStickerGlow(stickerCount - 1, i)
    }

    fun setRemoveSelectedLayerListener(removeLayerListener: TextEditCallback?) {
        this.removeLayerListener = removeLayerListener
    }

    fun setSelectionChangedListener(selectionListener: HistoryListener<TouchOverlayController>?) {
        this.selectionListener = selectionListener
    }

    val hasChanges: Boolean
        get() = modified

    /**
     * Observer callback from sticker controllers. An argument whose string parses as "true" tells
     * the remove-layer listener false, and every call redraws.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg != null && java.lang.Boolean.parseBoolean(arg.toString())) {
            removeLayerListener?.onRemoveLayerStateChanged(false)
        }

        invalidate()
    }

    val isStickersEmpty: Boolean
        get() = stickers.isEmpty()

    val isTopFlippedHorizontal: Boolean
        get() = if (stickers.isEmpty()) false else stickers[stickerCount - 1].isFlippedHorizontal

    val isTopFlippedVertical: Boolean
        get() = if (stickers.isEmpty()) false else stickers[stickerCount - 1].isFlippedVertical

    /**
     * Stickers with a texture other than -1 whose texture pack matches the item's pack get
     * refreshTextureEditor. A null item or pack selects nothing, and no sticker is taken out of
     * the list.
     */
    fun removeStickersOfPack(item: PackListItem?) {
        val usedColors = stickers.filterNot { it.textureId == -1 }
        val itemsToDelete = usedColors.filter {
            val pack = item?.pack
            pack != null && TextureRepository.getInstance().getPackIdOf(it.textureId) == pack.getPackId()
        }
        itemsToDelete.forEach { it.refreshTextureEditor() }
    }

    /**
     * Drops stickers whose clipart is no longer in the store, along with the releasable cache
     * entries of bitmap stickers. Stickers without svgCookies are kept, and no redraw is
     * requested.
     */
    fun removeMissingStickers() {
        val iterator = stickers.iterator()
        while (iterator.hasNext()) {
            val cookies = iterator.next().cookies
            if (cookies?.svgCookies != null && StickersStore.getInstance().getClipart(cookies.id) == null) {
                iterator.remove()

                if (cookies.svgCookies!!.isImage) {
                    val entryIterator = cookies.layers?.iterator()

                    if (entryIterator != null) {
                        while (entryIterator.hasNext()) {
                            val entry = entryIterator.next()
                            val operation = bitmapCache.getOperation(entry.key)

                            if (operation?.isReleasable == true) {
                                entryIterator.remove()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Controls whether onDraw requires a live bitmap drawable before drawing anything.
     */
    fun setNeedBitmap(needBitmap: Boolean) {
        this.needBitmap = needBitmap
    }
}
