/*
 * Turns one poster style entry into an on-page sticker layer that can be touched, drawn, undone
 * and saved, with a StickerComponent doing the actual rendering and transforms. Construction runs
 * initComponent, which chooses SVG or bitmap loading and builds SvgCookies through createCookies.
 * createCookies converts the style's page coordinates to layer pixels using the smaller of the
 * width and height ratios between layer and page. The component's current cookies are the shared
 * state: getCookies and restoreCookies snapshot and reapply them for history, and toJson divides
 * them by the same ratio to get page units back. Touch routing depends on the touchable, locked,
 * selected and editing flags set on the layer beforehand.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import sticker.StickerComponent
import sticker.StickerUtils
import com.google.gson.JsonObject
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.BitmapLoader
import com.ixlevia.telmelix.data.Clipart
import com.ixlevia.telmelix.data.MultiClipart
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.cookies.SvgCookieBuilder
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.BlendModeParser
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.FileUtils
import com.ixlevia.telmelix.utils.StickersStore
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.ElementHistoryItem
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationRenderer
import com.ixlevia.posters.utils.AnimationJsonHelper
import com.ixlevia.posters.utils.ColorUtils
import svg.SvgDocument
import svg.SvgParser
import logging.Logger2 as AppLogger
import kotlin.math.min

/**
 * A layer whose geometry, colour, shadow and texture live in the wrapped StickerComponent's
 * cookies, while pageWidth and pageHeight are the reference size that style coordinates are
 * expressed in.
 */
class LayerElement(
    context: Context,
    styleItem: StyleFile,
    width: Int,
    height: Int,
    private var pageWidth: Int,
    private var pageHeight: Int,
    private val changeBigElementSize: Boolean = false
) : BaseLayerElement<StyleFile, SvgCookies>(context, styleItem, width, height) {
    /**
     * Owns the loaded SVG or bitmaps and every transform. This class only configures it and
     * forwards events to it.
     */
    private val stickerComponent = StickerComponent(context)
    /**
     * True only between a MOVE on a selected layer and the next UP or CANCEL. It keeps moves
     * flowing to the component after the finger leaves the content.
     */
    private var isDragging = false

    /**
     * When set, only the active layer's component is interactive during touch handling. It is
     * mirrored into the component by setTouchable.
     */
    private var isTouchable: Boolean = false
    private var _isSelected: Boolean = false
    private var isLocked: Boolean = false
    /**
     * While true, onTouch forwards every event to the component, whether or not it hits the
     * content.
     */
    var isEditing: Boolean = false
    var shouldFit = false

    /**
     * Exceptions from initComponent are logged rather than thrown, so construction always
     * succeeds. The component may then have no SVG info, which applyHistoryItem checks for later.
     */
    init {
        if (styleItem.animation != null) {
            animation = Animation(styleItem.animation!!)
        }
        try {
            initComponent()
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Routes one event by state. A locked layer forwards everything except MOVE, so it cannot be
     * dragged. A touchable layer handles events only while active. Any other layer forwards every
     * event. The return value is whether this layer is active.
     */
    override fun onTouch(event: MotionEvent): Boolean {
        // A touchable layer is made interactive only when active. A non-touchable one is always
        // interactive for the duration of this event.
        stickerComponent.setInteractive(if (isTouchable) isActive else true)

        if (isLocked) {
            if (event.action != MotionEvent.ACTION_MOVE) {
                stickerComponent.onTouchEvent(event)
            }
        } else if (isTouchable) {
            if (isActive) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // A control handle is engaged only on DOWN, and only when the layer is already
                    // selected and the touch lands on a handle.
                    stickerComponent.setControlActive(isSelected() && stickerComponent.isControlTouched(event))
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    isDragging = isSelected()
                }

                // The extra conditions keep a transform or drag going once the pointer leaves the
                // content rectangle. Without them, a drag would stop at the edge.
                if (isEditing || stickerComponent.containsTouch(event) || stickerComponent.isTransforming() || isDragging) {
                    stickerComponent.onTouchEvent(event)
                }

                // Gesture end clears drag and handle state, so the next DOWN starts fresh.
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    isDragging = false
                    stickerComponent.setControlActive(false)
                }
            }
        } else {
            stickerComponent.onTouchEvent(event)
        }

        // Interactivity is reset to match the active state after every event, whichever branch
        // ran.
        stickerComponent.setInteractive(isActive)
        return isActive
    }

    /**
     * Takes the component's current cookies and stamps them with this layer's style uuid,
     * animation and interval. History and serialization can then match the snapshot back to this
     * layer.
     */
    override fun getCookies(withLastOffset: Boolean): SvgCookies {
        return (stickerComponent.getCurrentCookies() as SvgCookies).apply {
            styleUniqueId = styleItem.uuid
            animation = this@LayerElement.animation
            interval = this@LayerElement.interval
        }
    }

    override fun drawOverlay(canvas: Canvas) {
        if (isSelected()) {
            stickerComponent.drawSelection(canvas)
        }
    }

    /**
     * Deselecting also leaves the component's edit mode, so an unselected layer is never left
     * editable.
     */
    override fun setSelected(value: Boolean) {
        _isSelected = value
        if (!value && stickerComponent.isEditMode()) {
            stickerComponent.setEditMode(false)
        }
    }

    override fun isSelected() = _isSelected

    /**
     * Rebuilds the animation from the snapshot, or clears it if the snapshot has none. A copy of
     * the cookies is stored as the SVG info's saved cookies before the cookies are applied to the
     * component.
     */
    override fun restoreCookies(cookie: Any) {
        val cookies = cookie as SvgCookies
        animation = if (cookies.animation != null) Animation(cookies.animation!!) else null
        interval = cookies.interval
        stickerComponent.getSvgInfo()?.savedCookies = SvgCookies(cookies)
        stickerComponent.applyCookies(cookies)
    }

    /**
     * Stored both here, for onTouch routing, and on the component.
     */
    override fun setTouchable(value: Boolean) {
        isTouchable = value
        stickerComponent.touchable = value
    }

    override fun isTouchable() = isTouchable

    /**
     * Locking disables the component's transforms. onTouch separately drops MOVE events while
     * locked.
     */
    override fun setLocked(value: Boolean) {
        isLocked = value
        stickerComponent.setTransformEnabled(!value)
    }

    override fun isLocked() = isLocked

    /**
     * A touchable layer with touch disabled never intercepts. In every other case interception is
     * a hit test on the component's content.
     */
    override fun shouldInterceptTouch(event: MotionEvent) =
        when {
            isTouchEnabled.not() && isTouchable() -> false
            else -> stickerComponent.containsTouch(event)
        }

    override fun handleTouch(event: MotionEvent) = stickerComponent.isControlTouched(event)

    /**
     * Frees the component's resources and drops the cached bitmap. The layer is not expected to
     * draw afterwards.
     */
    override fun release() {
        stickerComponent.release()
        cachedBitmap = null
    }

    /**
     * Grows the content rectangle toward the side the shadow is cast on. A positive X shift
     * extends the right edge; zero or negative extends the left. Example: a shift of (5, -3) on
     * (0,0,100,100) gives (0,-3,105,100).
     */
    override fun contentRect(): RectF {
        val contentRect = stickerComponent.getContentRect()
        val shiftSize = stickerComponent.getShadowOffset(RectF(contentRect))
        if ((shiftSize.first as Number).toFloat() > 0f) {
            contentRect.right += (shiftSize.first as Number).toFloat()
        } else {
            contentRect.left += (shiftSize.first as Number).toFloat()
        }
        if ((shiftSize.second as Number).toFloat() > 0f) {
            contentRect.bottom += (shiftSize.second as Number).toFloat()
        } else {
            contentRect.top += (shiftSize.second as Number).toFloat()
        }
        return contentRect
    }

    override fun moveBy(dx: Float, dy: Float) {
        stickerComponent.translate(dx, dy)
    }

    /**
     * In animation mode, a layer whose animation exists and is unfinished (or supports multiple
     * animations) is drawn through AnimationRenderer. Progress -1 draws nothing at all. Every
     * other case draws the component statically at the current draw offsets.
     */
    override fun draw(canvas: Canvas) {
        if (isAnimationMode && animation != null) {
            if (animation!!.isAnimationExist &&
                (animation!!.progress != 1f || animation!!.isSupportMultiAnimation)
            ) {
                if (animation!!.progress == -1f) {
                    return
                }

                // The renderer is given the shadow-extended content rect and a callback that draws
                // the bare component content, so the animation can transform that drawing.
                AnimationRenderer.draw(
                    animation!!,
                    canvas,
                    contentRect(),
                    previewBitmap
                ) { component.drawContent(it, 0, 0, isSelected(), false) }
            } else {
                stickerComponent.draw(canvas, 0, 0, isSelected(), false, drawOffsetX, drawOffsetY)
            }
        } else {
            stickerComponent.draw(canvas, 0, 0, isSelected(), false, drawOffsetX, drawOffsetY)
        }
    }

    /**
     * Applies only element history items whose style uuid matches this layer. If the earlier load
     * left the component without SVG info, it reinitialises after restoring the cookies, then
     * forces a redraw.
     */
    override fun applyHistoryItem(item: BaseStyleHistoryItem?) {
        if (item is ElementHistoryItem) {
            if (item.styleFile.uuid == styleItem.uuid) {
                restoreCookies(item.cookie)
                if (stickerComponent.getSvgInfo() == null) {
                    initComponent()
                }
                stickerComponent.invalidate()
            }
        }
    }

    /**
     * Copies the style and snapshots selection and cookies at the moment the event is recorded.
     */
    override fun createHistoryItem(event: String) =
        ElementHistoryItem(event, styleItem.copy(), isSelected(), getCookies())

    /**
     * Serialises the layer in page units. The content rect is computed at unit scale and divided
     * by the layer-to-page ratio, and any non-unit scale is written separately. Example: a 540x960
     * layer on a 1080x1920 page gives a ratio of 0.5, so a rect left of 100 becomes x1 = 200.
     */
    override fun toJson(savePath: Boolean, isForEditor: Boolean): JsonObject {
        val json = JsonObject()
        val cookies = stickerComponent.getCurrentCookies()
        val scaleX = cookies.scaleX
        val scaleY = cookies.scaleY

        // Scale is forced to 1 so the saved rectangle is the unscaled box. The real scale values
        // were captured above and are emitted below only when they differ from 1.
        cookies.scaleX = 1f
        cookies.scaleY = 1f
        // расчет относительного положения
        val min = min(width.toFloat() / pageWidth, height.toFloat() / pageHeight)

        val contentRect = StickerUtils.calculateRect(cookies, width, height, cookies.x, cookies.y)
        json.addProperty("x1", contentRect.left / min)
        json.addProperty("y1", contentRect.top / min)
        json.addProperty("x2", contentRect.right / min)
        json.addProperty("y2", contentRect.bottom / min)

        if (scaleX != 1f) {
            json.addProperty("scaleX", scaleX)
        }
        if (scaleY != 1f) {
            json.addProperty("scaleY", scaleY)
        }
        json.addProperty("angle", cookies.angle)
        json.addProperty("file", styleItem.file)

        // For paths with this prefix, the path is written as empty unless savePath is requested.
        json.addProperty("path", if (styleItem.path.startsWith("biz_style_v9_") && !savePath) "" else styleItem.path)
        // A stickerId of -1 marks an entry with no catalogue sticker, so the field is omitted.
        if (styleItem.stickerId != -1) json.addProperty("stickerId", styleItem.stickerId)
        json.addProperty("layerIndex", styleItem.layerIndex)
        json.addProperty("typeName", styleItem.typeName)

        // Colour and border fields are written only for a colorable SVG, never for bitmap images.
        // Colours are written as uppercase hex with a leading '#'.
        if (!cookies.isImage && stickerComponent.getSvgInfo()!!.svg != null && stickerComponent.getSvgInfo()!!.svg.isColorable()) {
            json.addProperty("color", String.format("#%X", cookies.newColor))
            json.addProperty("alpha", cookies.alpha)
            json.addProperty("borderColor", String.format("#%X", cookies.borderColor))
            json.addProperty("borderSize", cookies.borderSize)
        }
        json.addProperty("flipH", cookies.isFlipHorizontal)
        json.addProperty("flipV", cookies.isFlipVertical)

        json.addProperty("isTouchable", isTouchEnabled)
        json.addProperty("stretch", styleItem.stretch)

        // Shadow fields are written only when the unscaled shadow size is nonzero, matching how
        // initComponent applies a shadow only for a nonzero size.
        val shadowSize = StickerUtils.unscaleShadowSize(stickerComponent.getShadowSize())
        if (shadowSize != 0) {
            json.addProperty("shadowX", stickerComponent.getShadowXRatio())
            json.addProperty("shadowY", stickerComponent.getShadowYRatio())
            json.addProperty("shadowColor", stickerComponent.getShadowColor())
            json.addProperty("shadowAlpha", stickerComponent.getShadowAlpha())
            json.addProperty("shadowSize", shadowSize)
        }

        json.addProperty("textureId", cookies.textureId)
        if (animation != null) {
            json.add("animation", AnimationJsonHelper.getGson().toJsonTree(animation))
        }
        // The uuid is written only for the editor, so other exports omit it.
        if (isForEditor) {
            json.addProperty("uuid", styleItem.uuid.toString())
        }
        json.addProperty("textureTranslateX", cookies.textureTranslateX)
        json.addProperty("textureTranslateY", cookies.textureTranslateY)
        json.addProperty("textureScaleX", cookies.textureScaleX)
        json.addProperty("textureScaleY", cookies.textureScaleY)
        return json
    }

    override fun rotatedRect(): RectF = stickerComponent.getRotatedRectF().toRectF()

    override fun stickerRect(): RectF = stickerComponent.getContentStickerRect()

    /**
     * Exposes the wrapped component, which draw also uses inside the animation callback.
     */
    val component: StickerComponent
        get() = stickerComponent

    /**
     * The component is sized to the whole layer with auto-fit off, so createCookies alone decides
     * placement. After loading, the style's shadow and texture settings are pushed onto it.
     */
    fun initComponent() {
        stickerComponent.setBounds(Rect(0, 0, width, height))
        stickerComponent.setAutoFit(false)
        stickerComponent.touchable = isTouchable()

        val clipArt = StickersStore.getInstance().getClipart(styleItem.stickerId)

        // The SVG path is taken when there is no file but a clipart with a resource id, when the
        // file ends in .svg, when the uri's extension matches "svg", or for a non-image multi
        // clipart. Since && binds tighter than ||, the first test needs both its parts.
        if (styleItem.file.isEmpty() && (clipArt != null && clipArt.resId > 0) ||
            (styleItem.file.endsWith(".svg") ||
                (
                    styleItem.uri.isNotEmpty() &&
                        "svg".contains(
                            FileUtils.getExtension(context, PhotoPath.create("", styleItem.uri)),
                            ignoreCase = true
                        )
                    ) ||
                (clipArt is MultiClipart && !clipArt.isImage))
        ) {
            loadSvgCookies(clipArt)
        } else {
            loadBitmapCookies(clipArt)
        }

        stickerComponent.setShadowSize(StickerUtils.scaleShadowSize(styleItem.shadowSize))
        stickerComponent.setShadowColor(styleItem.shadowColor)
        stickerComponent.setShadowAlpha(styleItem.shadowAlpha)
        stickerComponent.setShadowXRatio(styleItem.shadowX)
        stickerComponent.setShadowYRatio(styleItem.shadowY)
        // The shadow parameters are always copied, but the shadow is applied only for a nonzero
        // size.
        if (styleItem.shadowSize != 0) {
            stickerComponent.applyShadow()
        }

        // A textureId of -1 means no texture.
        if (styleItem.textureId != -1) {
            stickerComponent.setTexture(styleItem.textureId, true)
        }

        // An empty or inverted stored box means there is no usable placement, so the content is
        // fitted to the layer and centred instead.
        if (styleItem.x1 >= styleItem.x2 || styleItem.y1 >= styleItem.y2) {
            stickerComponent.fitToBounds()
            stickerComponent.centerInBounds()
        }
    }

    /**
     * Parses the SVG from the clipart's resource when it has one, otherwise from the style's path
     * and file or its uri. The stream is closed after parsing. On failure an error is logged and
     * nothing is loaded.
     */
    private fun loadSvgCookies(clipArt: Clipart?) {
        var svgDocument: SvgDocument? = null

        if (clipArt != null && clipArt.getResId() > 0) {
            svgDocument = SvgParser.parseResource(context.resources, clipArt.getResId())
        } else {
            FileIOTools.openStream(context, "${styleItem.path}${styleItem.file}", styleItem.uri)?.use {
                svgDocument = SvgParser.parseStream(it)
            }
        }

        if (svgDocument != null) {
            val builder = SvgCookieBuilder(styleItem.stickerId, styleItem.path + styleItem.file, styleItem.uri)
            builder.svg = svgDocument
            if (clipArt != null && clipArt.getResId() > 0) {
                builder.resId = clipArt.getResId()
            }

            val cookies = createCookies(styleItem, width, height, pageWidth, pageHeight)
            builder.cookies = cookies
            builder.x = cookies.x
            builder.y = cookies.y

            // A file-based colorable SVG with no stored colour takes its colour from the last
            // black paint in its drawing history, or else from the last item. The colour is kept
            // opaque and its alpha is moved into the cookies' alpha.
            if (clipArt == null && svgDocument.isColorable() && cookies.newColor == 0) {
                val drawingHistoryItems = svgDocument.drawingHistory.drawingItems
                val historyItem = drawingHistoryItems.lastOrNull { it.paint.color == Color.BLACK }
                    ?: drawingHistoryItems.last()
                cookies.newColor = ColorUtils.withAlpha(historyItem.paint.color, 255)
                cookies.alpha = Color.alpha(historyItem.paint.color)
            }
            // Frame and decor status come from the sticker id. changeBigElementSize is passed
            // through unchanged.
            stickerComponent.loadSvg(builder, StickersStore.isFrameSticker(styleItem.stickerId), changeBigElementSize)
            stickerComponent.setDecor(StickersStore.isDecorSticker(styleItem.stickerId))
        } else {
            AppLogger.logError(
                NullPointerException("LayerElement: can't open svg"),
                "stickerId %s",
                styleItem.stickerId.toString()
            )
        }
    }

    /**
     * Collects bitmaps with blend modes parsed from their file names. A multi clipart contributes
     * one bitmap per file name, a single clipart its own file, and no clipart a stream decoded
     * from the style's path or uri. If nothing was collected, the component is left unloaded.
     */
    private fun loadBitmapCookies(clipArt: Clipart?) {
        val builder = SvgCookieBuilder(styleItem.stickerId, styleItem.path + styleItem.file, styleItem.uri)

        if (clipArt != null) {
            if (clipArt is MultiClipart) {
                for (fileName in clipArt.getFileNames()) {
                    val bitmap =
                        BitmapLoader.loadBitmap(styleItem.path + fileName, styleItem.uri, null, StickersStore.isUserStickerId(clipArt.getId()))
                    builder.addBitmap(SvgCookieBuilder.BitmapWithMode(bitmap, BlendModeParser.parseMode(fileName)))
                }
            } else {
                val bitmap = BitmapLoader.loadBitmap(
                    styleItem.path + styleItem.file,
                    styleItem.uri,
                    null,
                    StickersStore.isUserStickerId(clipArt.getId())
                )
                builder.addBitmap(SvgCookieBuilder.BitmapWithMode(bitmap, BlendModeParser.parseMode(styleItem.file)))
            }
        } else {
            FileIOTools.openStream(context, "${styleItem.path}${styleItem.file}", styleItem.uri)?.use { inputStream ->
                builder.addBitmap(
                    SvgCookieBuilder.BitmapWithMode(
                        "",
                        BitmapFactory.decodeStream(inputStream),
                        BlendModeParser.parseMode(styleItem.file)
                    )
                )
            }
        }

        if (builder.bitmapWithModeList.isNotEmpty()) {
            val cookies = createCookies(styleItem, width, height, pageWidth, pageHeight)
            builder.cookies = cookies
            // Multi-file layers record their file names and root path in the cookies.
            if (clipArt is MultiClipart) {
                cookies.setFileNames(clipArt.getFileNames())
                cookies.setFileRootPath(styleItem.path)
            }
            builder.x = cookies.x
            builder.y = cookies.y
            stickerComponent.loadBitmaps(builder, StickersStore.isFrameSticker(styleItem.stickerId), changeBigElementSize)
            stickerComponent.setDecor(StickersStore.isDecorSticker(styleItem.stickerId))
        }
    }

    companion object CookieHelper {
        /**
         * Builds cookies from a style entry. The target box is computed in layer pixels by scaling
         * page coordinates by the smaller ratio. Example: a 540-wide layer on a 1080 page gives
         * 0.5, so x1 = 100 and x2 = 300 map to 50..150. The box is then turned into size
         * fractions, scale and offsets.
         */
        fun createCookies(
            styleItem: StyleFile,
            parentWidth: Int,
            parentHeight: Int,
            standardWidth: Int,
            standardHeight: Int
        ): SvgCookies {
            val pw = parentWidth.toFloat()
            val ph = parentHeight.toFloat()

            val min = min(pw / standardWidth, ph / standardHeight)
            val bounds: RectF

            return SvgCookies(styleItem.stickerId).apply {
                filePath = styleItem.path + styleItem.file
                // Treated as an image when a non-SVG file is named, or when a uri is present and
                // its extension does not match "svg".
                isImage =
                    (styleItem.file.isNotEmpty() && !styleItem.file.endsWith(".svg")) ||
                        (
                            styleItem.uri.isNotEmpty() && !"svg".contains(
                                FileUtils.getExtension(AppCore.getAppContext(), PhotoPath.create("", styleItem.uri)),
                                ignoreCase = true
                            )
                            )

                setFlipHorizontal(styleItem.flipH)
                setFlipVertical(styleItem.flipV)

                textureId = styleItem.textureId

                if (styleItem.color.isNotEmpty()) {
                    newColor = ColorUtils.parseColorSafe(styleItem.color)
                }

                if (styleItem.alpha != -1) {
                    alpha = styleItem.alpha
                }

                if (styleItem.borderColor.isNotEmpty()) {
                    // A borderSize of -1 is treated as no size (0).
                    val size = if (styleItem.borderSize == -1) 0 else styleItem.borderSize
                    setBorder(ColorUtils.parseColorSafe(styleItem.borderColor), size)
                }

                // An entry with no sticker and an all-zero box fills the whole layer. Stretch 1
                // spans the full width, stretch 2 the full height, and stretch 3 both. Otherwise
                // the scaled box is used as is.
                bounds = if (styleItem.stickerId == -1 && styleItem.x1 == 0f && styleItem.y1 == 0f &&
                    styleItem.x1 == styleItem.x2 && styleItem.y1 == styleItem.y2
                ) {
                    RectF(0f, 0f, pw, ph)
                } else if (styleItem.stretch == 1) {
                    RectF(
                        0f, styleItem.y1 * min, pw,
                        styleItem.y2 * min
                    )
                } else if (styleItem.stretch == 2) {
                    RectF(
                        styleItem.x1 * min, 0f, styleItem.x2 * min,
                        ph
                    )
                } else if (styleItem.stretch == 3) {
                    RectF(0f, 0f, pw, ph)
                } else {
                    RectF(
                        styleItem.x1 * min, styleItem.y1 * min,
                        styleItem.x2 * min, styleItem.y2 * min
                    )
                }

                if (styleItem.shadowSize != 0) {
                    shadowXRatio = styleItem.shadowX
                    shadowYRatio = styleItem.shadowY
                    shadowSize = StickerUtils.scaleShadowSize(styleItem.shadowSize)
                    shadowAlpha = styleItem.shadowAlpha
                    shadowColor = styleItem.shadowColor
                    hasShadow = true
                }

                // x and y hold the box size as fractions of the layer. If the style scale is 1,
                // the derived scale is width / (pw * x), which comes back to 1; otherwise the
                // style's scale is kept. fitScale then refines the size and adjustOffset sets the
                // position.
                if (!bounds.isEmpty) {
                    angle = styleItem.angle
                    // пропорции на стандартном размере
                    x = bounds.width() / pw
                    y = bounds.height() / ph

                    // пропорции изменения размера
                    scaleX = if (styleItem.scaleX == 1f) bounds.width() / (pw * x) else styleItem.scaleX
                    scaleY = if (styleItem.scaleY == 1f) bounds.height() / (ph * y) else styleItem.scaleY

                    fitScale(this, bounds.width(), parentWidth, parentHeight)
                    adjustOffset(this, bounds.left, bounds.top, parentWidth, parentHeight)
                } else {
                    x = 0f
                    y = 0f
                    diff = 2f
                    leftOffset = Float.MIN_VALUE
                    topOffset = Float.MIN_VALUE
                    AppLogger.logWarning("Wrong svg bounds ${styleItem.file}: $bounds")
                }

                textureTranslateX = styleItem.textureTranslateX
                textureTranslateY = styleItem.textureTranslateY
                textureScaleX = styleItem.textureScaleX
                textureScaleY = styleItem.textureScaleY
            }
        }

        /**
         * Offsets are the box's top-left as layer fractions. At unit scale they are shifted by
         * however far the computed rect lands from the target. Example: target left 50, computed
         * left 52, width 540, giving 50/540 - 2/540 = 48/540.
         */
        fun adjustOffset(cookies: SvgCookies, left: Float, top: Float, width: Int, height: Int) {
            cookies.leftOffset = left / width
            cookies.topOffset = top / height

            if (cookies.scaleX == 1f && cookies.scaleY == 1f) {
                val contentRect = StickerUtils.calculateRect(cookies, width, height, cookies.x, cookies.y)
                cookies.leftOffset = cookies.leftOffset - (contentRect.left - left) / width
                cookies.topOffset = cookies.topOffset - (contentRect.top - top) / height
            }
        }

        /**
         * Слегка корректируем размеры для получения более точного совпадения исходной области
         */
        fun fitScale(cookies: SvgCookies, destWidth: Float, width: Int, height: Int) {
            if (cookies.scaleX == 1f && cookies.scaleY == 1f) {
                var contentRect = StickerUtils.calculateRect(cookies, width, height, cookies.x, cookies.y)
                if (contentRect.width() < destWidth) {
                    // 0.001f Шаг масштабирования
                    while (contentRect.width() < destWidth) {
                        cookies.scaleX += .001f
                        cookies.scaleY += .001f
                        contentRect = StickerUtils.calculateRect(cookies, width, height, cookies.x, cookies.y)
                    }
                } else if (contentRect.width() > destWidth) {
                    while (contentRect.width() > destWidth) {
                        cookies.scaleX -= .001f
                        cookies.scaleY -= .001f
                        contentRect = StickerUtils.calculateRect(cookies, width, height, cookies.x, cookies.y)
                    }
                }
            }
        }
    }

    private var cachedBitmap: Bitmap? = null
}
