/*
 * Draws one fill layer of a poster page in one of three modes: a solid color rectangle, an SVG
 * picture, or a masked photo run by LayerMaskedPhotoDelegate. The mode is picked from the
 * StyleFile by initFill and can change later through setFillColor or applyCookie. The private
 * fillType field selects which draw, touch, cookie and export branch runs, while fillColor,
 * colorAlpha, alpha and the SVG document carry each mode's state between calls. createCookie
 * snapshots the current mode into history items, applyHistoryItem replays them through
 * applyCookie, and exportState writes the drawn rectangle as JSON in page units.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.toSerializable
import com.ixlevia.posters.data.cookie.ColorCookie
import com.ixlevia.posters.data.cookie.FillCookie
import com.ixlevia.posters.data.cookie.FillType
import com.ixlevia.posters.data.cookie.PhotoCookie
import com.ixlevia.posters.data.style.FileType
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.FillHistoryItem
import com.ixlevia.posters.utils.ColorUtils
import com.ixlevia.posters.utils.LayerMaskedPhotoDelegate
import editor.json.LayerBuilder
import java.io.File
import kotlin.math.max
import com.ixlevia.telmelix.R.color as ColorRes
import app.resources.DimenRes
import svg.MaskLoader
import svg.SvgDocument

class FillLayer(context: Context, styleItem: StyleFile, width: Int, height: Int, private var pageWidth: Int) : MaskedFileLayer<FillCookie>(context, styleItem, width, height) {

    private var fillColor: Int? = null
    private var svgName: String? = null
    private var svgPath: String? = null
    private var document: SvgDocument? = null
    private var strokePaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val fillPaint = Paint().apply {
        style = Paint.Style.FILL
    }
    private var fillType = FillType.PHOTO
    /**
     * The delegate owns all photo state (clip, scale, rotation, translation) and is reset whenever
     * the layer leaves photo mode; release frees it together with the base layer.
     */
    private val photoDelegate = LayerMaskedPhotoDelegate(context, width, height, pageWidth)
    /**
     * Holds the alpha byte taken from the SVG's first brush color, so drawSvgFill can put it back
     * onto the opaque fillColor.
     */
    private var alpha = 255
    private var colorAlpha = 255
    /**
     * True only while applyHistoryItem replays a "REMOVE" item, which forces the photo branch of
     * applyCookie to reload.
     */
    private var removing = false
    /**
     * Selection outline for SVG mode, inset by half the stroke width so the stroke stays inside
     * bounds; only applySvgFill sets it.
     */
    private var borderRect = RectF()

    /**
     * Exposes the delegate's simpleStyleId, which createCookie and exportState both write out.
     */
    val photoAlpha: Int
        get() = photoDelegate.simpleStyleId

    /**
     * Reads and writes the document alpha only in SVG mode; in other modes reads return 0xFF and
     * writes do nothing.
     */
    var svgAlpha: Int
        get() =
            if (fillType == FillType.SVG) document?.alpha ?: 0xFF
            else 0xFF
        private set(value) {
            if (fillType == FillType.SVG) {
                document?.alpha = value
            }
        }

    val isColorFill: Boolean
        get() = fillType == FillType.COLOR

    /**
     * Picks the alpha that exportState writes: colorAlpha for color fills, the document alpha for
     * SVG, and 0xFF for photos.
     */
    val colorAlpha2: Int
        get() = when {
            fillType == FillType.COLOR -> colorAlpha
            fillType == FillType.SVG -> document?.alpha ?: 0xFF
            else -> 0xFF
        }

    init {
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = context.resources.getDimension(DimenRes.selectionStrokeWidth)
        strokePaint.color = ContextCompat.getColor(context, ColorRes.selection_color)
        // The stroke width must be set before initFill, because applySvgFill insets borderRect by
        // it; with the default width of 0 the inset would be 0.
        initFill()
    }

    companion object;

    private fun reloadPhoto() {
        photoDelegate.reset()
        // maskPath and maskScale come from the inherited mask state, so any loadMask call has to
        // run before this.
        photoDelegate.applyStyleFile(styleItem, maskPath, maskScale)
    }

    private fun applyColorFill(color: Int?) {
        photoDelegate.reset()
        // Color fills cover the whole layer, so containsTouch accepts a touch anywhere inside it.
        bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
        fillType = FillType.COLOR

        // An empty color string leaves the previous fillColor in place.
        if (styleItem.color.isNotEmpty()) {
            fillColor = ColorUtils.parseColorSafe(styleItem.color)
        }
        colorAlpha = styleItem.alpha
        // When fillColor is still null, the paint keeps its earlier color and alpha.
        fillColor?.let {
            fillPaint.color = it
            fillPaint.alpha = colorAlpha
        }
    }

    private fun applyPhotoFill() {
        fillType = FillType.PHOTO
        if (styleItem.maskName.isNotEmpty()) {
            loadMask(styleItem.path + styleItem.maskName)
        }
        reloadPhoto()
    }

    private fun applySvgFill() {
        photoDelegate.reset()
        fillType = FillType.SVG
        svgName = styleItem.name
        svgPath = styleItem.path
        // The document may be null; drawSvgFill then draws nothing.
        document = MaskLoader.load(context, styleItem.path + styleItem.name)

        document?.brush?.layers?.let {
            if (it.size > 0) {
                // The first brush layer's paint color becomes the starting fill color.
                fillColor = it[0].getPaint()?.color  // setup color
            }
        }

        // alpha
        fillColor?.let {
            // The color's alpha is split off. For example, 0x80FF0000 gives alpha 128 and brush
            // opacity 128, and fillColor becomes 0xFFFF0000 unless styleItem.color replaces it.
            alpha = Color.alpha(it)
            document?.brush?.opacity = alpha
            fillColor = when {
                styleItem.color.isEmpty() -> ColorUtils.withAlpha(it, 255)
                else -> ColorUtils.parseColorSafe(styleItem.color)
            }
        }

        // An alpha of -1 keeps the alpha the loaded document already has.
        if (styleItem.alpha != -1) {
            svgAlpha = styleItem.alpha
        }

        // The SVG fills the whole layer, so the mask, hit and border rectangles are all the layer
        // rectangle.
        maskBounds.set(0f, 0f, width.toFloat(), height.toFloat())
        bounds.set(maskBounds)
        borderRect.set(maskBounds)
        borderRect.inset(strokePaint.strokeWidth / 2, strokePaint.strokeWidth / 2)
    }

    private fun drawColorFill(canvas: Canvas) {
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRect(rect, fillPaint)
    }

    private fun drawPhotoFill(canvas: Canvas) {
        photoDelegate.draw(canvas, isSelected, isBusy, !isEditable, false)
    }

    private fun drawSvgFill(canvas: Canvas) {
        val doc = document ?: return

        // Documents with more than one brush layer are drawn unchanged; only single-layer ones are
        // recolored with fillColor.
        if (fillType == FillType.SVG && (doc.brush?.layers?.size ?: 0) > 1) {
            canvas.drawPicture(doc.picture, bounds)
        } else {
            val opacity = doc.alpha
            // Puts the stored alpha back onto the opaque fill color before building the picture.
            val fillColor = ColorUtils.withAlpha(getFillColor(), alpha)
            val pic = doc.createPicture(fillColor, opacity)
            canvas.drawPicture(pic, bounds)
        }

        if (isSelected) {
            canvas.drawRect(borderRect, strokePaint)
        }
    }

    fun getFillColor(): Int {
        return fillColor ?: 0
    }

    fun setFillColor(color: Int?) {
        // A non-null color given while in photo mode switches back to the last SVG this layer
        // loaded, using its remembered name and path.
        if (color != null && !isColorFill && fillType != FillType.SVG && svgName != null && svgPath != null) {
            styleItem.name = svgName!!
            styleItem.path = svgPath!!
            applySvgFill()
        } else if ((color == null) || (color == Color.WHITE)) {
            applyPhotoFill()
        }
        // This assignment happens after any mode switch, so it replaces the color that
        // applySvgFill read from the document.
        fillColor = color
        if (color != null && color != Color.WHITE) {
            when (fillType) {
                FillType.COLOR -> {
                    fillPaint.color = color
                    fillPaint.alpha = colorAlpha
                }
                // A photo layer that gets a real color becomes a color fill; applyColorFill reads
                // color and alpha again from styleItem.
                FillType.PHOTO -> applyColorFill(null)
                else -> Unit
            }
            // Clears the photo uri and simple style id, so no photo state is kept after a color is
            // applied.
            styleItem.uri = ""
            styleItem.simpleStyleId = 0
            setSimpleStyleId(0)
        }
    }

    fun setSimpleStyleId(id: Int) {
        photoDelegate.simpleStyleId = id
    }

    fun initFill() {
        when {
            // A name containing ".svg" wins over type and color; otherwise a FILL with a color
            // becomes a color fill, and everything else is a photo.
            styleItem.name.contains(".svg") -> applySvgFill()
            styleItem.type == FileType.FILL && styleItem.color.isNotEmpty() -> applyColorFill(null)
            else -> applyPhotoFill()
        }
    }

    override fun containsTouch(event: MotionEvent): Boolean {
        return when (fillType) {
            FillType.SVG, FillType.COLOR -> bounds.contains(event.x, event.y)
            else -> photoDelegate.containsTouch(event)
        }
    }

    /**
     * Only a pressed layer handles touches, and SVG mode takes them all. While intercepting,
     * non-move events still reach the delegate, but the method returns false.
     */
    override fun handleTouch(event: MotionEvent): Boolean {
        return if (isPressed) {
            when {
                fillType == FillType.SVG -> true
                isInterceptingTouch -> {
                    if (event.action != MotionEvent.ACTION_MOVE) {
                        photoDelegate.handleTouch(event)
                    }
                    false
                }
                else -> photoDelegate.handleTouch(event)
            }
        } else {
            false
        }
    }

    override fun applyHistoryItem(historyItem: BaseStyleHistoryItem?) {
        // The uuid check makes history items for other layers no-ops.
        if (historyItem is FillHistoryItem && historyItem.styleItem.uuid == styleItem.uuid) {
            removing = historyItem.isType("REMOVE")
            applyCookie(historyItem.cookie)
            // Reset right away so later cookies don't force a photo reload.
            removing = false
        }
    }

    override fun applyCookie(cookie: Any) {
        val fillCookie = cookie as FillCookie
        // fillType is stored as an index into FillType.values(); an index out of range throws.
        when (val type = FillType.values()[fillCookie.fillType]) {
            FillType.SVG -> {
                val svgCookie = fillCookie.svgCookie!!
                // Works on a clone rather than changing the StyleFile instance that history items
                // already hold.
                styleItem = styleItem.clone()
                val filePath = svgCookie.filePath
                val separatorChar = File.separatorChar
                // Splits the path after its last separator. For example, "/a/b/c.svg" gives path
                // "/a/b/" and name "c.svg"; with no separator, the index is -1, so path is "" and
                // name is the whole string.
                styleItem.path = filePath.substring(0, filePath.lastIndexOf(separatorChar) + 1)
                styleItem.name = filePath.substring(filePath.lastIndexOf(separatorChar) + 1)
                styleItem.uri = fillCookie.photoCookie?.uri ?: ""
                applySvgFill()
                // Alpha is applied before setFillColor, which in SVG mode only stores the color
                // and clears the photo fields.
                svgAlpha = svgCookie.alpha
                setFillColor(svgCookie.newColor)
            }
            FillType.COLOR -> {
                val colorCookie = fillCookie.colorCookie!!
                styleItem = styleItem.clone()
                styleItem.color = ColorUtils.toHexString(colorCookie.color)
                styleItem.alpha = colorCookie.alpha
                applyColorFill(null)
            }
            else -> {
                val photoCookie = fillCookie.photoCookie!!
                setSimpleStyleId(photoCookie.simpleStyleId)
                // The photo is reloaded only when the uri changed, a removal is being replayed, or
                // the mode differs; otherwise only the cookie's transform is applied.
                if (photoCookie.uri != styleItem.uri || removing || fillType != type) {
                    styleItem = styleItem.clone()
                    styleItem.path = photoCookie.path
                    styleItem.name = photoCookie.name
                    styleItem.uri = photoCookie.uri
                    applyPhotoFill()
                }
                photoDelegate.applyCookie(photoCookie)
            }
        }
    }

    override fun release() {
        super.release()
        photoDelegate.release()
    }

    override fun draw(canvas: Canvas) {
        when (fillType) {
            FillType.COLOR -> drawColorFill(canvas)
            FillType.PHOTO -> drawPhotoFill(canvas)
            else -> drawSvgFill(canvas)
        }
    }

    override fun createCookie(withLastOffset: Boolean): FillCookie {
        if (fillType == FillType.PHOTO) {
            // The clip is stored as fractions of the layer size. For example, a left edge of 50 on
            // a layer 200 wide becomes 0.25.
            val rect = RectF(photoDelegate.clipRect)
            val serializableRect = RectF(
                rect.left / width, rect.top / height,
                rect.right / width, rect.bottom / height
            ).toSerializable()
            val scaleW = photoDelegate.scaledWidth
            val scaleH = photoDelegate.scaledHeight
            // The larger scaled side is divided by the larger layer side. For example, a photo
            // scaled to 1200×800 on a 600×400 layer gives 2.0.
            val windowScale = max(scaleW, scaleH) / max(width, height).toFloat()
            return FillCookie(
                PhotoCookie(
                    styleItem.path, styleItem.name, styleItem.uri, styleItem.maskName, photoAlpha,
                    serializableRect, serializableRect, photoDelegate.scale, windowScale,
                    photoDelegate.rotation.toFloat(), styleItem.layerIndex, false, styleItem.uuid
                )
            )
        } else if (fillType == FillType.COLOR) {
            return FillCookie(
                ColorCookie(
                    fillColor ?: 0, colorAlpha, styleItem.layerIndex,
                    styleItem.uuid
                )
            )
        } else {
            // Stores the mask size as a fraction of the layer size, which is 1.0 on both axes
            // after applySvgFill.
            val w = maskBounds.width()
            val h = maskBounds.height()
            return FillCookie(
                SvgCookies(0).apply {
                    filePath = styleItem.path + styleItem.name
                    x = w / width
                    y = h / height
                    alpha = svgAlpha
                    newColor = getFillColor()
                }
            )
        }
    }

    override fun createHistoryItem(event: String): BaseStyleHistoryItem {
        val cookie = createCookie()
        return FillHistoryItem(event, styleItem.clone(), isSelected, cookie)
    }

    override fun exportState(savePath: Boolean, isForEditor: Boolean): JsonObject {
        // Converts layer pixels to page units. For example, a layer 540 wide on a page 1080 wide
        // gives 0.5, so dividing the coordinates doubles them.
        val factor = width.toFloat() / pageWidth
        val dstRect = if (fillType == FillType.SVG) {
            RectF(bounds)
        } else {
            RectF(bounds).apply rect@{
                // With no clip, the rectangle comes from bounds scaled about its center and then
                // shifted by the delegate's translation.
                if (photoDelegate.clipRect.isEmpty) {
                    Matrix().apply {
                        preScale(photoDelegate.scale, photoDelegate.scale, bounds.centerX(), bounds.centerY())
                        postTranslate(photoDelegate.translateX.toFloat(), photoDelegate.translateY.toFloat())
                        mapRect(this@rect)
                    }
                } else {
                    set(photoDelegate.clipRect)
                }
            }
        }
        val builder = LayerBuilder(styleItem.typeName)
            .setFile(styleItem.name)
            .setMask(styleItem.maskName)
            .setPath(if (savePath) styleItem.path else "")
            .setUri(styleItem.uri)
            .setColor(fillColor?.run { "#${Integer.toHexString(this)}" } ?: "")
            .setAlpha(colorAlpha2)
            .setGradientCoords(
                dstRect.left / factor, dstRect.top / factor,
                dstRect.right / factor, dstRect.bottom / factor
            )
            .setLayerIndex(styleItem.layerIndex)
            .setSimpleStyleId(photoAlpha)
            .setTouchable(isTouchable)
        if (isForEditor) builder.setUuid(styleItem.uuid)
        if (fillType == FillType.PHOTO) {
            builder.setUri(styleItem.uri)
        }
        return builder.json
    }
}
