/*
 * Shows one sticker on a poster page, either as a vector document or as one or more blended
 * bitmaps, through a TouchOverlayController that draws, hit-tests and transforms it. On
 * construction, loadStickerState picks the vector or bitmap path. It builds SvgCookies from the
 * StyleFile with the companion's fromStyle, hands them to the renderer, and then applies shadow
 * and texture settings. Touch, selection, lock and edit state are passed through to the renderer,
 * and history items and cookies are applied back onto it. exportState converts the renderer's
 * current state into JSON in page units, undoing the page-to-layer ratio that fromStyle applied.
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

import app.brush.BrushLayer
import app.overlay.EffectTransformUtils
import app.overlay.TouchOverlayController

import com.google.gson.JsonObject
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Clipart
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.MultiClipart
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.cookies.CookieBundle
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.BlendModeParser
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.StickersStore
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.ElementHistoryItem
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationRenderer
import com.ixlevia.posters.utils.AnimationJsonHelper
import com.ixlevia.posters.utils.ColorUtils
import logging.Logger2
import svg.SvgDocument
import svg.SvgLoader

import kotlin.math.min

/**
 * width and height are the layer's pixel size, while pageWidth and pageHeight are the units the
 * style's x1..y2 coordinates are given in; changeBigElementSize is only passed on to the renderer
 * when cookies are set.
 */
class SvgLayerElement(
    context: Context,
    styleItem: StyleFile,
    width: Int,
    height: Int,
    private val pageWidth: Int,
    private val pageHeight: Int,
    private val changeBigElementSize: Boolean = false,
) : BaseLayer<StyleFile, SvgCookies>(context, styleItem, width, height) {

    val renderer: TouchOverlayController
    private var boundsLocked = false
    /**
     * Set while a selected element is being moved, so moves keep reaching the renderer after the
     * finger leaves the content; it is cleared on up or cancel.
     */
    private var moveStarted = false
    /**
     * Backing field for isEditable.
     */
    private var isTouchEnabled = false
    /**
     * While true, handleTouch passes every event to the renderer without hit testing.
     */
    private var forceUpdate = false
    private var bitmap: Bitmap? = null
    /**
     * Backing field for isSelected.
     */
    private var isVisible = false

    /**
     * The animation is taken from the style before the sticker loads. A load failure is only
     * logged, so construction finishes even when no sticker could be loaded.
     */
    init {
        renderer = TouchOverlayController(context)
        val animation = styleItem.animation
        if (animation != null) {
            this.animation = Animation(animation)
        }
        try {
            loadStickerState()
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }

    /**
     * Bitmap path. It adds one layer per file of a MultiClipart, one layer for a single clipart,
     * or one layer decoded from the file or uri when no clipart exists. Each layer gets a blend
     * mode parsed from its file name. Cookies are built and given to the renderer only if at least
     * one layer was added.
     */
    private fun applyBitmapCookie(clipart: Clipart?) {
        // The bundle is identified by sticker id, the joined path and name, and the uri.
        val bundle = CookieBundle(styleItem.stickerId, styleItem.path + styleItem.name, styleItem.uri)

        if (clipart != null) {
            if (clipart is MultiClipart) {
                for (path in clipart.fileNames) {
                    val bitmap = EditableImage.loadBitmapWithListener(
                        styleItem.path + path, styleItem.uri,
                        null,
                        StickersStore.getKeyForStickerId(clipart.getId())
                    )
                    bundle.addLayer(CookieBundle.Layer(bitmap, BlendModeParser.parseMode(path)))
                }
            } else {
                val bitmap = EditableImage.loadBitmapWithListener(
                    styleItem.path + styleItem.name, styleItem.uri,
                    null,
                    StickersStore.getKeyForStickerId(clipart.getId())
                )
                bundle.addLayer(CookieBundle.Layer(bitmap, BlendModeParser.parseMode(styleItem.name)))
            }
        } else {
            // If the stream cannot be opened, no layer is added and the renderer is left
            // untouched.
            FileIOTools.openStream(context, styleItem.path + styleItem.name, styleItem.uri)?.use { inputStream ->
                val bitmap = BitmapFactory.decodeStream(inputStream)
                bundle.addLayer(CookieBundle.Layer("", bitmap, BlendModeParser.parseMode(styleItem.name)))
            }
        }

        val knots = bundle.getLayers()
        if (!knots.isEmpty()) {
            val cookies = CookieBuilder.fromStyle(
                styleItem, width, height,
                pageWidth, pageHeight
            )
            bundle.svgCookies = cookies
            // A MultiClipart also records its file names and the style's root path on the cookies.
            if (clipart is MultiClipart) {
                cookies.setFileNames(clipart.fileNames)
                bundle.svgCookies.setFileRootPath(styleItem.path)
            }

            // The relative size is the cookies' x and y, which fromStyle sets to the box width and
            // height as fractions of the parent.
            bundle.relativeWidth = bundle.svgCookies.x
            bundle.relativeHeight = bundle.svgCookies.y

            renderer.setCookiesWithBitmap(
                bundle,
                StickersStore.isUserStickerId(styleItem.stickerId),
                changeBigElementSize
            )

            // Scale handle visibility follows the store's hidden flag for this sticker id.
            renderer.setScaleHandlesVisible(StickersStore.isStickerHidden(styleItem.stickerId))
        }
    }

    /**
     * Vector path. The document comes from the clipart's resource when its resId is positive, and
     * otherwise from the style's file or uri. On success a bundle is built like the bitmap path;
     * on failure only an error is logged and the renderer keeps what it had.
     */
    private fun applySvgCookie(clipart: Clipart?) {
        var svgDocument: SvgDocument? = null
        if (clipart != null && clipart.getResId() > 0) {
            svgDocument = SvgLoader.load(context.getResources(), clipart.getResId())
        } else {
            val fis = FileIOTools.openStream(context, styleItem.path + styleItem.name, styleItem.uri)
            svgDocument = fis?.use { `is` -> SvgLoader.fromStream(`is`) }
        }
        if (svgDocument != null) {
            val bundle = CookieBundle(styleItem.stickerId, styleItem.path + styleItem.name, styleItem.uri)
            bundle.svgDocument = svgDocument
            // resId is recorded only for documents loaded from resources.
            if (clipart != null && clipart.getResId() > 0) {
                bundle.resId = clipart.getResId()
            }
            bundle.svgCookies = CookieBuilder.fromStyle(
                styleItem,
                width, height,
                pageWidth, pageHeight
            )
            bundle.relativeWidth = bundle.svgCookies.x
            bundle.relativeHeight = bundle.svgCookies.y

            // A colour is derived only for SVGs that come from a file or uri, when the styleItem gave
            // no colour.
            if (clipart == null && svgDocument.isSolid() &&
                bundle.svgCookies.newColor == 0
            ) {
                // The last black drawing item gives the color, otherwise the last item
                var layer: BrushLayer? = null
                // Example: with paint colours red, black, black, blue, the loop keeps the second
                // black; with red and blue only, blue is used.
                val layers = svgDocument.getBrush().getLayers()
                for (bl in layers) {
                    if (bl.getPaint().color == Color.BLACK) {
                        layer = bl
                    }
                }
                if (layer == null) {
                    layer = layers.last()
                }
                // newColor gets the chosen colour passed through withAlpha with 255, while its own
                // alpha (0–255, from Color.alpha) goes into alpha separately.
                bundle.svgCookies.newColor = ColorUtils.withAlpha(
                    layer!!.getPaint().color, 255
                )
                bundle.svgCookies.alpha = Color.alpha(layer!!.getPaint().color)
            }

            renderer.setCookiesFull(
                bundle,
                StickersStore.isUserStickerId(styleItem.stickerId),
                changeBigElementSize
            )

            renderer.setScaleHandlesVisible(StickersStore.isStickerHidden(styleItem.stickerId))
        } else {
            Logger2.logError(
                NullPointerException("LayerElement: can't open svg"),
                "stickerId %s", styleItem.stickerId.toString()
            )
        }
    }



    /**
     * An editable element that is not touchable never claims a touch; in all other cases the
     * renderer's content hit test decides.
     */
    override fun containsTouch(event: MotionEvent): Boolean {
        return if (!isTouchable && isEditable) {
            false
        } else {
            renderer.touchesContent(event)
        }
    }

    /**
     * The result is whether the release lands on the sticker's outline.
     */
    override fun handleTouchUp(event: MotionEvent): Boolean {
        return renderer.touchesOutline(event)
    }


    /**
     * A non-editable element is forced active so the renderer handles its gestures. The real
     * isActive is restored at the end and is also the return value.
     */
    override fun handleTouch(event: MotionEvent): Boolean {
        renderer.setActive(if (isEditable) isActive else true)

        // While locked, move events are dropped and only the other actions reach the renderer.
        if (isInterceptingTouch) {
            if (event.action != MotionEvent.ACTION_MOVE) {
                renderer.dispatchTouch(event)
            }
        } else {
            if (isEditable) {
                if (isActive) {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        // Auto-fit turns on only when an already selected element is pressed on
                        // its outline.
                        renderer.setAutoFit(isSelected && renderer.touchesOutline(event))
                    } else if (event.action == MotionEvent.ACTION_MOVE) {
                        moveStarted = isSelected
                    }

                    // A touch is passed on when forced, when it hits content, during auto-fit, or
                    // while a move of a selected element is in progress.
                    if (forceUpdate || (renderer.touchesContent(event) || renderer.isAutoFit() || moveStarted)) {
                        renderer.dispatchTouch(event)
                    }
                    // Up and cancel end both the move state and auto-fit, so the next gesture
                    // starts clean.
                    if ((event.action == MotionEvent.ACTION_UP) || event.action == MotionEvent.ACTION_CANCEL) {
                        moveStarted = false
                        renderer.setAutoFit(false)
                    }
                }
            } else {
                // A non-editable element passes every event straight to the renderer.
                renderer.dispatchTouch(event)
            }
        }
        renderer.setActive(isActive)

        return isActive
    }

    override fun applyHistoryItem(item: BaseStyleHistoryItem?) {
        // Items of any other history type are ignored.
        if (item is ElementHistoryItem) {
            // Only history items for this styleItem's uuid are applied.
            if (item.styleItem.uuid == styleItem.uuid) {
                applyCookie(item.cookie)

                // If the renderer lost its cookies, the sticker is reloaded from the styleItem before
                // notifying.
                if (renderer.getCookies() == null) {
                    loadStickerState()
                }
                renderer.notifyChange()
            }
        }
    }

    /**
     * Restores animation and interval from the cookie. It stores a new SvgCookies built from it as
     * the renderer's preview cookies, if the renderer has cookies, and then applies it. Any
     * argument that is not SvgCookies throws ClassCastException.
     */
    override fun applyCookie(cookie: Any) {
        val cookies: SvgCookies = cookie as SvgCookies
        val anim = cookies.animation?.let { Animation(it) }
        animation = anim
        interval = cookies.interval
        renderer.getCookies()?.previewCookies = SvgCookies(cookies)
        renderer.apply(cookies)
    }

    /**
     * Deselecting also switches off a renderer gesture that is still active.
     */
    override var isSelected: Boolean
        get() {
            return isVisible
        }
        set(value) {
            isVisible = value
            if (!value && renderer.isGestureActive) {
                renderer.setGestureEnabled(false)
            }
        }

    /**
     * Removes the renderer's shadow and drops the bitmap reference.
     */
    override fun release() {
        renderer.removeShadow()
        bitmap = null
    }

    /**
     * When hidden with an animation: at progress 1 without multi-animation support, the end state
     * is drawn plainly. Any other progress except -1 goes through AnimationRenderer, with the
     * renderer drawing each frame. At -1 nothing is drawn.
     */
    override fun draw(canvas: Canvas) {
        val animation = this.animation
        if (isHidden && animation != null && animation.isAnimationExist) {
            if (animation.progress == 1f && !animation.isSupportMultiAnimation) {
                renderer.drawWithFlags(canvas, 0, 0, isSelected, false, isBusy, hasVideoRange)
            } else if (animation.progress != -1f) {
                AnimationRenderer.draw(
                    animation,
                    canvas,
                    renderBounds,
                    previewBitmap,
                    customRenderer = { frameCanvas -> renderer.draw(frameCanvas, 0, 0, isSelected, false) }
                )
            }
        } else {
            renderer.drawWithFlags(canvas, 0, 0, isSelected, false, isBusy, hasVideoRange)
        }
    }

    /**
     * Editing also sets the renderer's sticky flag, which loadStickerState reads back.
     */
    override var isEditable: Boolean
        get() {
            return isTouchEnabled
        }
        set(value) {
            isTouchEnabled = value
            renderer.sticky = value
        }

    /**
     * Rotation extras are drawn only for the selected element.
     */
    override fun drawExtras(canvas: Canvas) {
        if (isSelected) {
            renderer.drawRotated(canvas)
        }
    }

    /**
     * Intercepting touch is stored as isLocked; a locked element has its outline disabled.
     */
    override var isInterceptingTouch: Boolean
        get() {
            return isLocked
        }
        set(value) {
            isLocked = value
            renderer.setOutlineEnabled(!value)
        }

    /**
     * Drag deltas go straight to the renderer.
     */
    override fun onMove(dx: Float, dy: Float) {
        renderer.moveBy(dx, dy)
    }

    /**
     * Scale is reset to 1 before measuring, so x1..y2 describe the unscaled box, and a scale other
     * than 1 is written separately. Coordinates are divided by the same min ratio that fromStyle
     * multiplied by, turning layer pixels back into page units.
     */
    override fun exportState(savePath: Boolean, isForEditor: Boolean): JsonObject {
        val json = JsonObject()
        val cookies = renderer.toCookies()
        val origScaleX = cookies.scaleX
        val origScaleY = cookies.scaleY
        cookies.scaleX = 1.0f
        cookies.scaleY = 1.0f

        // Example: a 540x960 layer on a 1080x1920 page gives ratio 0.5, so a left edge at 100 px
        // exports as x1 = 200.
        val ratio = min(width.toFloat() / pageWidth, height.toFloat() / pageHeight)
        val rect = EffectTransformUtils.computeRect(
            cookies,
            width,
            height,
            cookies.x,
            cookies.y
        )

        json.addProperty("x1", rect.left / ratio)
        json.addProperty("y1", rect.top / ratio)
        json.addProperty("x2", rect.right / ratio)
        json.addProperty("y2", rect.bottom / ratio)

        if (origScaleX != 1.0f) {
            json.addProperty("scaleX", origScaleX)
        }

        if (origScaleY != 1.0f) {
            json.addProperty("scaleY", origScaleY)
        }

        json.addProperty("angle", cookies.angle)
        json.addProperty("file", styleItem.name)
        // A path starting with biz_style_v9_ is written as empty unless savePath is set.
        json.addProperty("path", if (styleItem.path.startsWith("biz_style_v9_") && !savePath) "" else styleItem.path)

        // A stickerId of -1 is left out, matching the value fromStyle treats as having no sticker.
        if (styleItem.stickerId != -1) {
            json.addProperty("stickerId", styleItem.stickerId)
        }

        json.addProperty("layerIndex", styleItem.layerIndex)
        json.addProperty("typeName", styleItem.typeName)

        // Colour, alpha and border are exported only for solid vector stickers. Colours are
        // written as uppercase hex without zero padding, e.g. 0xFF00FF00 becomes #FF00FF00.
        if (!cookies.isImage && renderer.getCookies().svgDocument != null && renderer.getCookies().svgDocument.isSolid()) {
            val color = String.format("#%X", cookies.newColor)
            json.addProperty("color", color)
            json.addProperty("alpha", cookies.alpha)

            val borderColor = String.format("#%X", cookies.borderColor)
            json.addProperty("borderColor", borderColor)
            json.addProperty("borderSize", cookies.borderSize)
        }

        json.addProperty("flipH", cookies.isFlipHorizontal)
        json.addProperty("flipV", cookies.isFlipVertical)
        json.addProperty("isTouchable", isTouchable)
        json.addProperty("stretch", styleItem.stretch)

        // Shadow fields are written only when the normalized shadow size is non-zero, mirroring
        // the shadowSize check on load.
        val normalShadowSize = EffectTransformUtils.normalizeShadowSize(renderer.getShadowSize())
        if (normalShadowSize != 0) {
            json.addProperty("shadowX", renderer.getShadowXRatio())
            json.addProperty("shadowY", renderer.getShadowYRatio())
            json.addProperty("shadowColor", renderer.getShadowColor())
            json.addProperty("shadowAlpha", renderer.getShadowAlpha())
            json.addProperty("shadowSize", normalShadowSize)
        }

        json.addProperty("textureId", cookies.textureId)

        // The animation is serialized with AnimationJsonHelper's Gson instance.
        animation?.let {
            json.add("animation", AnimationJsonHelper.getGson().toJsonTree(animation))
        }

        // The uuid is written only for the editor.
        if (isForEditor) {
            json.addProperty("uuid", styleItem.uuid.toString())
        }
        json.addProperty("textureTranslateX", cookies.textureTranslateX)
        json.addProperty("textureTranslateY", cookies.textureTranslateY)
        json.addProperty("textureScaleX", cookies.textureScaleX)
        json.addProperty("textureScaleY", cookies.textureScaleY)

        return json
    }

    /**
     * A snapshot of the renderer state, tagged with this style's uuid and carrying animation and
     * interval, which applyCookie restores when the snapshot is replayed.
     */
    override fun createCookie(withLastOffset: Boolean): SvgCookies {
        val cookies = renderer.toCookies()
        cookies.styleUniqueId = styleItem.uuid
        cookies.animation = animation
        cookies.interval = interval
        return cookies
    }

    /**
     * Bounds are reset to the full layer first. The vector path is chosen when the name is empty
     * and the clipart has a resource, the name ends in .svg, the uri's extension is svg in any
     * case, or the clipart is a non-image MultiClipart. Everything else loads as bitmaps. Shadow
     * and texture are applied after the cookies.
     */
    fun loadStickerState() {
        renderer.setBounds(Rect(0, 0, width, height))
        renderer.setAdjustScale(false)
        renderer.sticky = isEditable
        var clipart = StickersStore.getInstance().getClipart(styleItem.stickerId)
        if ((styleItem.name.isEmpty() && clipart != null && clipart.getResId() > 0) ||
            styleItem.name.endsWith(".svg") ||
            (styleItem.uri.isNotEmpty() && "svg".equals(ResourceUtils.getPhotoExtension(context, PhotoPath.create("", styleItem.uri)), ignoreCase = true)) ||
            (clipart is MultiClipart && !clipart.isImage)) {
            applySvgCookie(clipart)
        } else {
            applyBitmapCookie(clipart)
        }

        renderer.setShadowSize(EffectTransformUtils.denormalizeShadowSize(styleItem.shadowSize))
        renderer.setShadowColor(styleItem.shadowColor)
        renderer.setShadowAlpha(styleItem.shadowAlpha)
        renderer.setShadowXRatio(styleItem.shadowX)
        renderer.setShadowYRatio(styleItem.shadowY)
        // The shadow is created only for a non-zero style shadow size.
        if (styleItem.shadowSize != 0) {
            renderer.createShadow()
        }
        // textureId -1 means no texture.
        if (styleItem.textureId != -1) {
            renderer.setTextureBlend(styleItem.textureId, true)
        }
        // When the styleItem box is degenerate or missing, the sticker is centred instead of placed.
        if (styleItem.x1 >= styleItem.x2 || styleItem.y1 >= styleItem.y2) {
            renderer.centerHorizontally()
            renderer.centerVertically()
        }
    }

    fun isForceUpdate(): Boolean {
        return forceUpdate
    }

    /**
     * Records the event with a cloned style, the current selection and a fresh cookie snapshot.
     */
    override fun createHistoryItem(event: String): BaseStyleHistoryItem {
        return ElementHistoryItem(event, styleItem.clone(), isSelected, createCookie())
    }

    fun setForceUpdate(forceUpdate: Boolean) {
        this.forceUpdate = forceUpdate
    }

    /**
     * The clip area is the renderer transform's bounds, not the shadow-extended renderBounds.
     */
    override val clipBounds: RectF
        get() {
            return renderer.transform.boundsRect
        }

    fun setBoundsLocked(boundsLocked: Boolean) {
        this.boundsLocked = boundsLocked
    }

    override val contentBounds: RectF
        get() {
            return renderer.getBounds()
        }

    /**
     * Grows the bounds toward the shadow offset on each axis. Example: left 10 and right 110 with
     * an x shift of -6 become left 4 and right 110; a shift of +6 makes right 116 instead.
     */
    override val renderBounds: RectF
        get() {
            var render = renderer.getBounds()
            val shadowShift = renderer.computeShadowOffset(RectF(render))
            if (shadowShift.first > 0) render.right += shadowShift.first
            else render.left += shadowShift.first

            if (shadowShift.second > 0) render.bottom += shadowShift.second
            else render.top += shadowShift.second

            return render
        }

    /**
     * Converts a StyleFile into SvgCookies; both load paths use it, and it needs no instance.
     */
    companion object CookieBuilder {

        /**
         * The page-unit box is scaled by ratio, the smaller of parent/page width and height, so
         * the page fits the parent. Bounds are chosen by stretch mode. Example: parent 540x960 and
         * page 1080x1920 give ratio 0.5, so box 100,200–500,600 becomes 50,100–250,300, with x =
         * 200/540 ≈ 0.37 and y = 200/960 ≈ 0.21.
         */
        fun fromStyle(
            styleItem: StyleFile, parentWidth: Int, parentHeight: Int,
            pageWidth: Int, pageHeight: Int
        ): SvgCookies {
            val widthRatio = parentWidth.toFloat() / pageWidth
            val heightRatio = parentHeight.toFloat() / pageHeight

            val ratio = min(widthRatio, heightRatio)
            val cookies = SvgCookies(styleItem.stickerId)

            cookies.setFilePath(styleItem.path + styleItem.name)
            // Example: name a.png gives true; name a.svg with no uri gives false; an empty name
            // with a png uri gives true.
            cookies.isImage =
                (!styleItem.name.isEmpty() && !styleItem.name.endsWith(".svg"))
                    || (styleItem.uri.isNotEmpty() && !"svg".equals(ResourceUtils.getPhotoExtension(
                    AppCore.getAppContext(), PhotoPath.create("", styleItem.uri)
                ), ignoreCase = true))

            cookies.setFlipHorizontal(styleItem.flipH)
            cookies.setFlipVertical(styleItem.flipV)
            cookies.setTextureId(styleItem.textureId)

            // An empty colour string leaves newColor as the cookies were created.
            if (!styleItem.color.isEmpty()) {
                cookies.setNewColor(ColorUtils.parseColorSafe(styleItem.color))
            }

            // An alpha of -1 means not set.
            if (styleItem.alpha != -1) {
                cookies.setAlpha(styleItem.alpha)
            }

            if (!styleItem.borderColor.isEmpty()) {
                // A border colour with borderSize -1 gets size 0.
                val borderSize = if (styleItem.borderSize == -1) 0 else styleItem.borderSize
                cookies.setBorder(ColorUtils.parseColorSafe(styleItem.borderColor), borderSize)
            }

            val bounds: RectF
            // A styleItem with no sticker id and all-zero coordinates fills the whole parent.
            if (styleItem.stickerId == -1 && styleItem.x1 == 0.0f && styleItem.y1 == 0.0f
                && styleItem.x1 == styleItem.x2 && styleItem.y1 == styleItem.y2
            ) {
                bounds = RectF(
                    0f,
                    0f,
                    parentWidth.toFloat(),
                    parentHeight.toFloat()
                )
            } else if (styleItem.stretch == 1.toByte()) {
                bounds = RectF(
                    0f,
                    styleItem.y1 * ratio,
                    parentWidth.toFloat(),
                    styleItem.y2 * ratio
                )
            } else if (styleItem.stretch == 2.toByte()) {
                bounds = RectF(
                    styleItem.x1 * ratio,
                    0f,
                    styleItem.x2 * ratio,
                    parentHeight.toFloat()
                )
            } else if (styleItem.stretch == 3.toByte()) {
                bounds = RectF(
                    0f,
                    0f,
                    parentWidth.toFloat(),
                    parentHeight.toFloat()
                )
            } else {
                bounds = RectF(
                    styleItem.x1 * ratio, styleItem.y1 * ratio,
                    styleItem.x2 * ratio, styleItem.y2 * ratio
                )
            }


            // Shadow fields are copied only when the style's shadow size is non-zero.
            if (styleItem.shadowSize != 0) {
                cookies.setShadowXRatio(styleItem.shadowX)
                cookies.setShadowYRatio(styleItem.shadowY)
                cookies.setShadowSize(EffectTransformUtils.denormalizeShadowSize(styleItem.shadowSize))
                cookies.setShadowAlpha(styleItem.shadowAlpha)
                cookies.setShadowColor(styleItem.shadowColor)
                cookies.setHasShadow(true)
            }

            // An empty box gives zero size, diff 2 and offsets of Float.MIN_VALUE, the smallest
            // positive float, and the name and bounds are logged.
            if (!bounds.isEmpty) {
                cookies.angle = styleItem.angle
                cookies.x = bounds.width() / parentWidth
                cookies.y = bounds.height() / parentHeight

                // With a styleItem scale of 1 this works out to 1, because parentWidth * x equals the
                // box width. That keeps fitWidth and the offset correction active. Any other styleItem
                // scale is kept as given, and both steps are skipped.
                cookies.scaleX = if (styleItem.scaleX == 1.0f) bounds.width() / (parentWidth * cookies.x)
                else styleItem.scaleX

                cookies.scaleY = if (styleItem.scaleY == 1.0f) bounds.height() / (parentHeight * cookies.y)
                else styleItem.scaleY

                // fitWidth runs before applyOffsets. applyOffsets corrects the position only if
                // fitWidth left both scales at exactly 1.
                fitWidth(
                    cookies, bounds.width(), parentWidth,
                    parentHeight
                )
                applyOffsets(
                    cookies, bounds.left, bounds.top,
                    parentWidth, parentHeight
                )
            } else {
                cookies.x = 0f
                cookies.y = 0f
                cookies.setDiff(2f)
                cookies.leftOffset = Float.MIN_VALUE
                cookies.topOffset = Float.MIN_VALUE
                Logger2.log("Wrong svg bounds " + styleItem.name + ": " + bounds)
            }
            cookies.textureTranslateX = styleItem.textureTranslateX
            cookies.textureTranslateY = styleItem.textureTranslateY
            cookies.textureScaleX = styleItem.textureScaleX
            cookies.textureScaleY = styleItem.textureScaleY

            return cookies
        }

        /**
         * Stores the box's top-left as fractions of the page. At unit scale it then subtracts the
         * gap between computeRect's left/top and x1/y1. Example: page width 540, x1 50 and
         * computed left 60 give leftOffset 50/540 − 10/540 = 40/540.
         */
        fun applyOffsets(
            cookies: SvgCookies, x1: Float, y1: Float,
            pageWidth: Int, pageHeight: Int
        ) {
            cookies.leftOffset = x1 / pageWidth
            cookies.topOffset = y1 / pageHeight
            if (cookies.scaleX == 1.0f && cookies.scaleY == 1.0f) {
                val r = EffectTransformUtils.computeRect(
                    cookies,
                    pageWidth, pageHeight,
                    cookies.x, cookies.y
                )
                cookies.leftOffset -= (r.left - x1) / pageWidth
                cookies.topOffset -= (r.top - y1) / pageHeight
            }
        }

        /**
         * At unit scale, steps both scales together by 0.001 until computeRect's width crosses
         * fillW, growing when too narrow and shrinking when too wide. The loop stops at the first
         * step past the target, so the width can overshoot by up to one step. Any other scale is
         * left as is.
         */
        fun fitWidth(
            cookies: SvgCookies, fillW: Float, pageWidth: Int,
            pageHeight: Int
        ) {
            if (cookies.scaleX == 1.0f && cookies.scaleY == 1.0f) {
                var rect = EffectTransformUtils.computeRect(
                    cookies, pageWidth, pageHeight,
                    cookies.x, cookies.y
                )
                // Example: width 198 against fillW 200 raises the scales until the width reaches
                // at least 200.
                if (rect.width() < fillW) {
                    while (rect.width() < fillW) {
                        cookies.scaleX += 0.001f
                        cookies.scaleY += 0.001f
                        rect = EffectTransformUtils.computeRect(
                            cookies,
                            pageWidth, pageHeight,
                            cookies.x, cookies.y
                        )
                    }
                } else if (rect.width() > fillW) {
                    while (rect.width() > fillW) {
                        cookies.scaleX -= 0.001f
                        cookies.scaleY -= 0.001f
                        rect = EffectTransformUtils.computeRect(
                            cookies, pageWidth, pageHeight,
                            cookies.x, cookies.y
                        )
                    }
                }
            }
        }
    }
}
