/*
 * Wraps a text component as a canvas layer, passing touch, selection, locking, moving, frame
 * drawing and drawing on to that component. The layer also keeps its own animation and interval in
 * step with the component's cookie. draw hands a frame to AnimationRenderer, with a bitmap and
 * bounds widened by the component's shifts, or else draws the component directly. applyCookie and
 * getCookie copy animation and interval into and out of two cookie kinds, and toJson writes the
 * component state with the font size rescaled against pageWidth. The CookieFactory companion turns
 * a StyleText into either cookie kind, fitting font size, line spacing and layout width to the
 * style's bounds by rebuilding StaticLayouts step by step.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.MotionEvent
import com.google.gson.JsonObject
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.TransformMatrix
import com.ixlevia.telmelix.utils.DebugConfig
import com.ixlevia.telmelix.utils.DrawFigureBgHelper
import com.ixlevia.telmelix.utils.ErrorLogger
import com.ixlevia.telmelix.utils.TextMeasurer
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.StudioTextComponent
import com.ixlevia.posters.data.cookie.BaseTextCookie
import com.ixlevia.posters.data.cookie.TextCookie
import com.ixlevia.posters.data.style.StyleText
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.TextHistoryItem
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationRenderer
import com.ixlevia.posters.utils.AnimationJsonHelper
import com.ixlevia.posters.utils.ColorUtils
import com.ixlevia.posters.utils.LayoutLineHelper
import logging.Logger2 as AppLogger
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * C is the cookie type the wrapped component accepts. pageWidth is the reference width that toJson
 * divides the layer width by to get its scale ratio.
 */
class LayerText<C : BaseTextCookie> (
    context: Context,
    val component: BaseTextComponent<C>,
    styleItem: StyleText,
    width: Int,
    height: Int,
    private val pageWidth: Int,
    private val pageHeight: Int
) : BaseLayerElement<StyleText, C>(context, styleItem, width, height) {

    /**
     * Backs isSelected. It is written only by setSelected, which also forwards the flag to the
     * component, and drawFrame draws the frame only while it is true.
     */
    private var editing = false
    /**
     * Backs isLocked. setLocked also makes the component unmovable, and while it is true
     * handleTouch always returns false.
     */
    private var locked = false
    /**
     * In edit mode, when this is true and the layer can be selected, handleTouch reports the touch
     * as consumed whatever the component returns.
     */
    var isBlockingTap = false
    var isPendingUpdate: Boolean = false

    init {
        // Wraps the style's animation description in an Animation only when one is present;
        // otherwise the inherited animation value is left as it is.
        styleItem.animation?.let { animation = Animation(it) }
    }

    /**
     * Needs a non-null animation; draw calls it only after checking that. The line-by-line bitmap
     * is chosen only when the current part of a multi-part animation animates text by lines; every
     * other case uses the whole-layer bitmap.
     */
    private fun getAnimationBitmap(): Bitmap {
        return if (animation!!.isSupportMultiAnimation() && animation!!.getCurrentMultiAnimationPart().isTextAnimationWithLines()) {
            getLinesBitmap()
        } else {
            getBitmap()
        }
    }

    /**
     * Acts only for multi-part animations on a StudioTextComponent. The resize runs once and
     * clears the flag, and draw sets the flag again after each animated frame, so the next
     * animated frame resizes to its canvas again.
     */
    private fun prepareTextForCanvas(canvas: Canvas) {
        if (animation!!.isSupportMultiAnimation()) {
            val textComponent = component
            if (textComponent is StudioTextComponent) {
                if (textComponent.needsResize()) {
                    // resize text component in accordance with canvas
                    textComponent.resize(canvas)
                    textComponent.setNeedsResize(false)
                }
            }
        }
    }

    override fun isSelected(): Boolean {
        return editing
    }

    override fun isPointInside(event: MotionEvent): Boolean {
        return component.isTouchInside(event)
    }

    override fun isPointOnControl(event: MotionEvent): Boolean {
        // A blocked component never reports a hit on its controls, whatever the touch position.
        return !component.isBlocked && component.isTouchOnControl(event)
    }

    override fun isLocked(): Boolean {
        return locked
    }

    override fun canHandleTouch(event: MotionEvent): Boolean {
        // All three checks must pass, and the component hit test runs last, only after edit mode
        // and selectability are confirmed.
        return isEditMode() && canSelect() && component.isTouchInside(event)
    }

    override fun handleTouch(event: MotionEvent): Boolean {
        // a locked text ignores move actions and never consumes the touch
        return if (isLocked()) {
            // A locked layer still passes non-move events to the component, but the result of
            // canSelect() is dropped and the method returns false either way.
            if (event.action != MotionEvent.ACTION_MOVE && component.onTouchEvent(event)) {
                canSelect()
            }
            false
        } else {
            // In edit mode canSelect() is checked before the component sees the event. Outside
            // edit mode the order is reversed, so the component always receives the event and
            // canSelect() only decides the return value.
            if (isEditMode()) {
                if (isBlockingTap) {
                    if (canSelect()) {
                        component.onTouchEvent(event)
                        true
                    } else {
                        false
                    }
                } else {
                    // Short-circuit: when the layer cannot be selected, the component never
                    // receives the event.
                    canSelect() && component.onTouchEvent(event)
                }
            } else {
                (component.onTouchEvent(event)) && canSelect()
            }
        }
    }

    override fun setSelected(value: Boolean) {
        editing = value
        component.setSelected(value)
    }

    override fun applyHistoryItem(item: BaseStyleHistoryItem?) {
        // Only a TextHistoryItem whose style uuid matches this layer's style is applied; items for
        // other layers or of other types are ignored.
        if (item is TextHistoryItem && item.styleItem.uuid == getStyleItem().uuid) {
            applyCookie(item.cookie)
        }
    }

    override fun release() {
    }

    override fun draw(canvas: Canvas) {
        // The animated path needs an existing animation while animating. A single animation at
        // progress 1.0 falls through to the static draw, while a multi-part animation stays on the
        // animated path even at 1.0.
        if (isAnimating() && animation != null && animation!!.isAnimationExist() && !(animation!!.progress == 1.0f && !animation!!.isSupportMultiAnimation())) {
            // Progress -1.0 draws nothing for this frame, not even the static text.
            if (animation!!.progress == -1.0f) {
                return
            }
            prepareTextForCanvas(canvas)
            // The renderer gets the shift-widened bounds, the chosen bitmap and a callback that
            // draws the component onto the canvas the renderer supplies.
            AnimationRenderer.draw(
                animation!!, canvas, getAnimationBounds(), getAnimationBitmap(), component as? StudioTextComponent
            ) {
                component.draw(it)
            }
            (component as? StudioTextComponent)?.setNeedsResize(true)
        } else {
            // On the static path a TextComponent is drawn with the layer offsets; any other
            // component draws at its own position.
            if (component is TextComponent) {
                (component as TextComponent).drawOnPage(
                    canvas,
                    getOffsetX(),
                    getOffsetY()
                )
            } else {
                component.draw(canvas)
            }
        }
    }

    override fun setLocked(value: Boolean) {
        locked = value
        // The lock is mirrored on the component so it also refuses to move.
        component.setMovable(!value)
    }

    override fun drawFrame(canvas: Canvas) {
        if (isSelected()) {
            component.drawFrame(canvas)
        }
    }

    override fun move(dx: Float, dy: Float) {
        component.move(dx, dy)
    }

    fun applyCookie(cookie: Any) {
        if (cookie is TextCookie) {
            // The posters TextCookie holds an animation description that is wrapped in a new
            // Animation, and a null description clears the layer's animation.
            animation = cookie.animation?.let { Animation(it) }
            interval = cookie.interval
        } else if (cookie is com.ixlevia.telmelix.data.TextCookie) {
            // The other TextCookie kind carries an Animation object that is taken over as it is.
            interval = cookie.interval
            animation = cookie.animation
        }

        // Whatever its type, the cookie is passed on to the component; because of erasure the cast
        // to C is not checked at this point.
        @Suppress("UNCHECKED_CAST")
        component.applyCookie(cookie as C)
    }

    override fun toJson(savePath: Boolean, isForEditor: Boolean): JsonObject {
        val jsonObject = JsonObject()
        val cookie = component.getCookie()
        var font = AppCore.getFontManager().getFont(component.fontId)
        // An unknown fontId falls back to the default font, so font.name is always written.
        if (font == null) {
            font = AppCore.getFontManager().getDefaultFont()
        }
        // fontId is written only for fonts with packId > 0; other fonts are stored by name alone.
        val isCustomFont = font.packId > 0
        // Example: a layer width of 540 with pageWidth 1080 gives ratio 0.5, so a component
        // textSize of 30 is written as font_size 60.
        val ratio = getWidth().toFloat() / pageWidth
        val rect = component.getScaledBounds(ratio)
        if (isCustomFont) {
            jsonObject.addProperty("fontId", component.fontId)
        }
        jsonObject.addProperty("font", font.name)
        jsonObject.addProperty("text", cookie.text)
        // %X prints the int without zero padding, so 0xFF112233 becomes "#FF112233" and 0x00123456
        // becomes "#123456".
        jsonObject.addProperty("color", String.format("#%X", cookie.textColor))
        jsonObject.addProperty("colorAlpha", cookie.textColorAlpha)
        jsonObject.addProperty("x1", rect.left)
        jsonObject.addProperty("y1", rect.top)
        jsonObject.addProperty("x2", rect.right)
        jsonObject.addProperty("y2", rect.bottom)
        jsonObject.addProperty("font_size", component.textSize / ratio)
        jsonObject.addProperty("angle", cookie.angle)
        // 0 and 1 match the ALIGN_NORMAL and ALIGN_OPPOSITE ordinals that createCookie stores, and
        // every other value is written as center.
        when (cookie.alignment) {
            0 -> jsonObject.addProperty("alignment", "left")
            1 -> jsonObject.addProperty("alignment", "right")
            else -> jsonObject.addProperty("alignment", "center")
        }
        val shapeType = component.shapeType
        // Shape and background properties are written only when a background shape is set.
        if (shapeType != DrawFigureBgHelper.ShapeType.NONE) {
            jsonObject.addProperty("shapeType", shapeType.ordinal)
            jsonObject.addProperty("backgroundColor", component.backgroundColor)
            jsonObject.addProperty("backgroundColorAlpha", component.backgroundColorAlpha)
        }
        jsonObject.addProperty("letterSpacing", cookie.letterSpacing)
        jsonObject.addProperty("lineSpacing", cookie.lineSpacing)
        // The uuid is included only for editor output; layerIndex is always written.
        if (isForEditor) {
            jsonObject.addProperty("uuid", getStyleItem().uuid.toString())
        }
        jsonObject.addProperty("layerIndex", getStyleItem().layerIndex)
        jsonObject.addProperty("borderSize", component.borderSize)
        jsonObject.addProperty("borderColor", component.borderColor)
        jsonObject.addProperty("borderColorAlpha", component.borderColorAlpha)
        jsonObject.addProperty("shadowAlpha", component.shadowAlpha)
        jsonObject.addProperty("shadowColor", component.shadowColor)
        jsonObject.addProperty("shadowRadius", component.shadowRadius)
        jsonObject.addProperty("shadowDistance", component.getShadowDistance())
        jsonObject.addProperty("shadowAngle", component.getShadowAngle())
        jsonObject.addProperty("isTouchable", isTouchable())
        jsonObject.addProperty("isTextWidthFixed", component.isTextWidthFixed)
        jsonObject.addProperty("lineCount", component.getLineCount())
        jsonObject.addProperty("maxLineWidthIndex", component.getMaxLineWidthIndex())
        // The animation is serialized with the helper's Gson instance and only when the layer has
        // one.
        animation?.let { jsonObject.add("animation", AnimationJsonHelper.getGson().toJsonTree(it)) }
        return jsonObject
    }

    override fun getCookie(withLastOffset: Boolean): C {
        val cookie = component.getCookie()
        // The layer's animation and interval, plus the style uuid for the posters kind, are
        // written into the component's cookie before it is returned. createHistoryItem therefore
        // records them.
        if (cookie is TextCookie) {
            cookie.uuid = getStyleItem().uuid
            cookie.animation = animation
            cookie.interval = interval
        } else if (cookie is com.ixlevia.telmelix.data.TextCookie) {
            cookie.interval = interval
            cookie.animation = animation
        }
        return cookie
    }

    /**
     * works like [getBounds], but returns a copy and also considers shifts
     */
    fun getAnimationBounds(): RectF {
        val animationBounds = RectF(getBounds())
        // The shift values act as fractions of the bounds size: negative values extend left or
        // top, positive ones extend right or bottom. Example: bounds 100 wide with shiftX -0.2
        // move left by 20, giving width 120.
        val scaleX = component.getShiftX()
        val scaleY = component.getShiftY()
        if (scaleX < 0) {
            animationBounds.left -= abs(scaleX) * animationBounds.width()
        }
        if (scaleX > 0) {
            animationBounds.right += scaleX * animationBounds.width()
        }
        if (scaleY < 0) {
            animationBounds.top -= abs(scaleY) * animationBounds.height()
        }
        if (scaleY > 0) {
            animationBounds.bottom += scaleY * animationBounds.height()
        }
        return animationBounds
    }

    override fun createHistoryItem(event: String): BaseStyleHistoryItem {
        // The style item is cloned, so the history entry keeps the style as it was at this moment,
        // together with the selection state and the current cookie.
        return TextHistoryItem(
            event,
            getStyleItem().clone(),
            isSelected(), getCookie()
        )
    }

    override fun getSelectionBounds(): RectF {
        // The transform matrix bounds are preferred when a matrix exists; otherwise the
        // component's textBounds are returned.
        val rect = component.transformMatrix?.getBounds()
        return if (rect == null) component.textBounds else rect
    }

    override fun getBounds(): RectF {
        return component.getTextBounds()
    }

    companion object CookieFactory {

        /**
         * Builds a posters TextCookie from the style, scaling bounds from
         * standardWidth/standardHeight to width/height. It then fits font size, line spacing and
         * layout width to those bounds, and stores positions and sizes as fractions of width and
         * height.
         */
        fun createCookie(
            styleText: StyleText,
            width: Int,
            height: Int,
            standardWidth: Int,
            standardHeight: Int
        ): TextCookie {
            val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
            var fontId = styleText.fontId
            // Looks the font up by id first, then by the style's font name, then falls back to the
            // default font. fontId is updated by the name lookup, so the cookie gets the id that
            // was resolved.
            val fontType = AppCore.getFontManager().getFont(fontId) ?: run {
                fontId = AppCore.getFontManager().getFontId(styleText.fontName)
                AppCore.getFontManager().getFont(fontId) ?: AppCore.getFontManager().getDefaultFont()
            }
            val typeface: Typeface = fontType?.typeface ?: Typeface.DEFAULT

            val text = styleText.text
            // A lineCount of 0 means unspecified, so the count comes from "\n" pieces: "A\nB"
            // gives 2.
            val linesCount = if (styleText.lineCount != 0) {
                styleText.lineCount
            } else {
                text.split("\n").size
            }
            val textBoundsRect = RectF(
                styleText.x1,
                styleText.y1,
                styleText.x2,
                styleText.y2
            )

            // Empty bounds with non-empty text are replaced with 0,0,100,100 before scaling, so
            // later layout widths are never zero for such text.
            if (textBoundsRect.isEmpty && text.isNotEmpty()) {
                if (DebugConfig.isDebug) {
                    // The copy is taken before set() below overwrites the bounds, so the posted
                    // toast shows the original rect rather than the replacement.
                    val rectCopy = RectF(textBoundsRect)
                    Handler(Looper.getMainLooper()).post {
                        AppToast.show(AppCore.getAppContext(), "Wrong text bounds ${styleText.text}: $rectCopy", duration = AppToast.Duration.LONG)
                    }
                }
                AppLogger.Companion.warn("Wrong text bounds ${styleText.text}: $textBoundsRect")
                textBoundsRect.set(0f, 0f, 100f, 100f)
            }

            // A zero standard size leaves that axis unscaled. Example: width 1080 with
            // standardWidth 720 gives 1.5, so x1 = 100 becomes 150.
            val ratioWidth =
                if (standardWidth == 0) 1f else width.toFloat() / standardWidth
            textBoundsRect.left *= ratioWidth
            textBoundsRect.right *= ratioWidth

            val ratioHeight =
                if (standardHeight == 0) 1f else height.toFloat() / standardHeight
            textBoundsRect.top *= ratioHeight
            textBoundsRect.bottom *= ratioHeight

            val textBoundsHeight = textBoundsRect.height()
            // The alignment enum's ordinal is what the cookie stores, and toJson maps it back to
            // left, right or center.
            val layoutAlignment = when (styleText.alignment) {
                "left" -> Layout.Alignment.ALIGN_NORMAL
                "right" -> Layout.Alignment.ALIGN_OPPOSITE
                else -> Layout.Alignment.ALIGN_CENTER
            }
            val letterSpacing = styleText.letterSpacing

            textPaint.letterSpacing = letterSpacing
            textPaint.typeface = typeface
            // The multiplication by ratioHeight applies only to the fixed size, as the bounds
            // height is already scaled. A fixed fontSize of 40 at ratioHeight 1.5 becomes 60.
            textPaint.textSize =
                if (styleText.fontSize == StyleText.AUTO_FONT_SIZE) {
                    (textBoundsHeight / linesCount)
                } else {
                    styleText.fontSize * ratioHeight
                }

            // restore the missing horizontal bound from the measured text width
            val isWidthNaN = textBoundsRect.width().isNaN()
            // Auto font size above divides the already scaled bounds height by the line count: 120
            // px over 3 lines gives 40.
            var staticLayoutWidth: Int
            if (isWidthNaN) {
                ErrorLogger.log("style text ${styleText.text}, x1 ${styleText.x1}, x2 ${styleText.x2}")
                ErrorLogger.log("text bounds $textBoundsRect")
                ErrorLogger.logException(Exception("TextBounds with NaN"))
                staticLayoutWidth = TextMeasurer.measureText(text, textPaint).toInt()
                // styleText itself is modified here. With only x1 NaN it becomes x2 minus the
                // measured width (x2 = 300 and width 120 give 180); with only x2 NaN it is x1 plus
                // the width; with both NaN the text starts at 0.
                if (styleText.x1.isNaN() && !styleText.x2.isNaN()) {
                    styleText.x1 = styleText.x2 - staticLayoutWidth
                } else if (!styleText.x1.isNaN() && styleText.x2.isNaN()) {
                    styleText.x2 = styleText.x1 + staticLayoutWidth
                } else {
                    styleText.x1 = 0f
                    styleText.x2 = staticLayoutWidth.toFloat()
                }
                // The repaired style coordinates are scaled again, so the bounds used below no
                // longer contain NaN.
                textBoundsRect.left = styleText.x1 * ratioWidth
                textBoundsRect.right = styleText.x2 * ratioWidth
            } else {
                staticLayoutWidth = textBoundsRect.width().toInt()
            }

            // This first layout only provides a line count for choosing the automatic spacing, and
            // it is rebuilt right after.
            var staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, staticLayoutWidth)
                .setAlignment(layoutAlignment)
                .setIncludePad(false)
                .build()
            // A lineSpacing of -1 means automatic: 1.0 when both the requested count and the
            // actual layout give one line, otherwise 0.3 as a starting point that the loop below
            // may raise.
            var lineSpacingMultiplier = if (styleText.lineSpacing == -1f) {
                if (linesCount == 1 && staticLayout.lineCount == 1) 1f else 0.3f
            } else {
                styleText.lineSpacing
            }
            staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, staticLayoutWidth)
                .setAlignment(layoutAlignment)
                .setLineSpacing(0f, lineSpacingMultiplier)
                .setIncludePad(false)
                .build()

            if (text.isNotEmpty()) {

                // Only for a repaired NaN width that wraps into fewer lines than requested: the
                // width shrinks by one pixel per rebuild until the line count equals the requested
                // one.
                if (isWidthNaN && linesCount > staticLayout.lineCount) {
                    var lineCount = staticLayout.lineCount
                    var narrowedWidth = staticLayoutWidth
                    while (lineCount != linesCount && narrowedWidth > 0) {
                        narrowedWidth--
                        lineCount =
                            StaticLayout.Builder.obtain(text, 0, text.length, textPaint, narrowedWidth)
                                .setAlignment(layoutAlignment)
                                .setLineSpacing(0f, lineSpacingMultiplier)
                                .setIncludePad(false)
                                .build()
                                .lineCount
                    }

                    // The narrowed width is kept only if the loop stopped before reaching 0;
                    // otherwise the measured width and its layout stay.
                    if (narrowedWidth > 0) {
                        staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, narrowedWidth)
                            .setAlignment(layoutAlignment)
                            .setLineSpacing(0f, lineSpacingMultiplier)
                            .setIncludePad(false)
                            .build()
                        staticLayoutWidth = narrowedWidth
                    }
                }
                // When the text wraps into more lines than requested, the font size drops by 0.01
                // per step until the count matches. The loop stops once the count is no higher than
                // the requested one (or the number of "\n"-separated pieces, if larger), or when the
                // size cannot drop further.
                if (linesCount < staticLayout.lineCount) {
                    // Each pass lowers the size by 0.01, so shrinking by one whole point takes
                    // about 100 layout rebuilds.
                    while (staticLayout.lineCount > max(linesCount, text.split("\n").size) && textPaint.textSize > 0.01f) {
                        textPaint.textSize -= 0.01f
                        staticLayout =
                            StaticLayout.Builder.obtain(text, 0, text.length, textPaint, staticLayoutWidth)
                                .setAlignment(layoutAlignment)
                                .setLineSpacing(0f, lineSpacingMultiplier)
                                .setIncludePad(false)
                                .build()
                    }
                }

                // Applies only to automatic spacing on multi-line text. The multiplier rises by
                // 0.005 per rebuild, capped at 1.3, until the layout is as tall as the bounds;
                // from 0.3 that is at most 200 rebuilds.
                if (linesCount > 1 && staticLayout.height < textBoundsHeight && styleText.lineSpacing == -1f) {
                    while (staticLayout.height < textBoundsHeight && lineSpacingMultiplier < 1.3f) {
                        lineSpacingMultiplier += 0.005f
                        lineSpacingMultiplier =
                            min(lineSpacingMultiplier, 1.3f)
                        staticLayout = StaticLayout.Builder
                            .obtain(text, 0, text.length, textPaint, staticLayoutWidth)
                            .setAlignment(layoutAlignment)
                            .setLineSpacing(0f, lineSpacingMultiplier)
                            .setIncludePad(false)
                            .build()
                    }
                }

                val lines = staticLayout.lineCount
                val maxWidthLineIndex = styleText.maxLineWidthIndex

                // Runs only when the requested widest-line index exists in the current layout;
                // negative or out-of-range indexes leave the layout unchanged.
                if (maxWidthLineIndex in 0..<lines) {
                    // minLineIndex holds what getWidestLineIndex returns, and a negative value
                    // skips the adjustment.
                    val minLineIndex = LayoutLineHelper.getWidestLineIndex(staticLayout)
                    if (minLineIndex >= 0) {
                        val maxLineWidth = LayoutLineHelper.getLineWidth(staticLayout, minLineIndex)
                        if (LayoutLineHelper.getLineWidth(staticLayout, styleText.maxLineWidthIndex) < maxLineWidth) {
                            // narrow the layout until the requested line becomes the widest one
                            var narrowedLayout = staticLayout
                            // The width shrinks by one pixel per rebuild until the requested line
                            // is the widest one or the width reaches 0.
                            while (styleText.maxLineWidthIndex != LayoutLineHelper.getWidestLineIndex(narrowedLayout)
                                && staticLayoutWidth > 0
                            ) {
                                staticLayoutWidth--
                                narrowedLayout =
                                    StaticLayout.Builder
                                        .obtain(text, 0, text.length, textPaint, staticLayoutWidth)
                                        .setAlignment(layoutAlignment)
                                        .setLineSpacing(0f, lineSpacingMultiplier)
                                        .setIncludePad(false)
                                        .build()
                            }
                            // The narrowed layout is accepted only if the requested line really
                            // became widest at a positive width; otherwise the earlier layout is
                            // kept.
                            if (styleText.maxLineWidthIndex == LayoutLineHelper.getWidestLineIndex(narrowedLayout) && staticLayoutWidth > 0) {
                                staticLayout = narrowedLayout
                            }
                        }
                    }
                }
            }

            val textColorInt = ColorUtils.parseColorSafe(styleText.color)
            // A colorAlpha of 0xFF defers to the alpha inside the parsed color: parsed alpha 128
            // gives 128. Any other colorAlpha, such as 100, is used as given.
            val textAlpha = if (styleText.colorAlpha == 0xFF) Color.alpha(textColorInt) else styleText.colorAlpha

            // Positions, sizes and font size are stored relative to width and height: a left of
            // 270 in width 1080 becomes 0.25. The last computed value is the layout's
            // width-to-height ratio.
            return TextCookie(
                text,
                textBoundsRect.left / width.toDouble(),
                textBoundsRect.top / height.toDouble(),
                staticLayout.width / width.toDouble(),
                staticLayout.height / height.toDouble(),
                styleText.angle,
                textPaint.textSize / height.toDouble(),
                fontId,
                staticLayout.lineCount,
                lineSpacingMultiplier,
                letterSpacing,
                textColorInt,
                textAlpha,
                layoutAlignment.ordinal,
                styleText.shapeType,
                styleText.backgroundColor,
                styleText.backgroundColorAlpha,
                styleText.borderColor,
                styleText.borderColorAlpha,
                styleText.borderSize,
                styleText.shadowRadius,
                styleText.shadowAlpha,
                styleText.shadowColor,
                styleText.shadowAngle,
                styleText.shadowDistance,
                standardWidth,
                standardHeight,
                styleText.uuid,
                styleText.isTextWidthFixed,
                staticLayout.width / staticLayout.height.toFloat(),
                styleText.maxLineWidthIndex
            )
        }

        /**
         * Builds the other TextCookie kind. Unlike createCookie, it scales both axes by one ratio
         * and sizes the layout by the measured text width rather than by the bounds. It also only
         * grows line spacing, and fills most style fields with fixed values.
         */
        fun createStudioCookie(
            styleText: StyleText,
            width: Int,
            height: Int,
            standardWidth: Int,
            standardHeight: Int
        ): com.ixlevia.telmelix.data.TextCookie {
            val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

            var fontId = styleText.fontId
            // An id of -1 is resolved through the font name; an id that is still unknown falls
            // back to the default font.
            if (fontId == -1) {
                fontId = AppCore.getFontManager().getFontId(styleText.fontName)
            }
            val fontType = AppCore.getFontManager().getFont(fontId) ?: run {
                AppCore.getFontManager().getDefaultFont()
            }
            val typeface: Typeface = fontType?.typeface ?: Typeface.DEFAULT

            val text = styleText.text
            // The line count always comes from "\n" pieces here; styleText.lineCount is not
            // consulted.
            val linesCount = text.split("\n").size
            val textBoundsRect = RectF(styleText.x1, styleText.y1, styleText.x2, styleText.y2)
            // Empty bounds are only logged here; unlike createCookie, they are not replaced.
            if (textBoundsRect.isEmpty) {
                AppLogger.Companion.warn("Wrong text bounds ${styleText.text}: $textBoundsRect")
            }

            // One uniform ratio keeps proportions: 1080x1080 from 720x1280 gives min(1.5, 0.84375)
            // = 0.84375. A zero standard size makes the ratio infinite or NaN, and then 1 is used.
            val ratio = min(width / standardWidth.toFloat(), height / standardHeight.toFloat()).let { if (it.isFinite()) it else 1f }

            textBoundsRect.left *= ratio
            textBoundsRect.right *= ratio
            textBoundsRect.top *= ratio
            textBoundsRect.bottom *= ratio

            val textBoundsWidth = textBoundsRect.width()
            val textBoundsHeight = textBoundsRect.height()

            // The transform is set up from the scaled bounds before the padding inset below,
            // rotated by the style angle about the bounds centre.
            val t = TransformMatrix()
            t.setRect(textBoundsRect)
            t.setCenter(textBoundsRect.centerX(), textBoundsRect.centerY())
            t.setAngle(styleText.angle)

            // A negative inset grows the rect by TEXT_PADDING on every side, so the padded left
            // and top stored in the cookie lie outside the text bounds.
            textBoundsRect.inset(-BaseTextComponent.TEXT_PADDING.toFloat(), -BaseTextComponent.TEXT_PADDING.toFloat())

            // Only mcRect.left and mcRect.top are read later: the first two values of
            // t.getPoints() divided by width and height. Its right and bottom hold the padded left
            // and top, also normalized.
            val mcRect = RectF(
                (t.getPoints()[0]) / width,
                (t.getPoints()[1]) / height,
                textBoundsRect.left / width,
                textBoundsRect.top / height
            )

            // Indexes 0, 1 and 2 of Layout.Alignment are ALIGN_NORMAL, ALIGN_OPPOSITE and
            // ALIGN_CENTER, the same mapping createCookie uses.
            val alignment = when (styleText.alignment) {
                "left" -> Layout.Alignment.values()[0]
                "right" -> Layout.Alignment.values()[1]
                else -> Layout.Alignment.values()[2]
            }
            val letterSpacing = styleText.letterSpacing

            textPaint.letterSpacing = letterSpacing
            textPaint.typeface = typeface
            // A zero bounds width uses the unscaled default size; otherwise the style size is
            // multiplied by the uniform ratio, so 40 at ratio 0.84375 becomes 33.75.
            if (textBoundsWidth == 0f) {
                textPaint.textSize = StyleText.DEFAULT_FONT_SIZE
            } else {
                textPaint.textSize = styleText.fontSize * ratio
            }

            // Spacing is fixed at 1.0 for a single line; multi-line text starts at 0.3 and may
            // grow below.
            var lineSpacingMultiplier = if (linesCount == 1) 1f else 0.3f

            // The layout width is the measured width of the whole text, not the bounds width.
            val textBoundsWidthInt = TextMeasurer.measureText(text, textPaint).toInt()

            var staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, textBoundsWidthInt)
                .setAlignment(alignment)
                .setLineSpacing(0f, lineSpacingMultiplier)
                .setIncludePad(false)
                .build()

            if (linesCount > 1) {
                if (staticLayout.height < textBoundsHeight) {
                    var flag = true
                    while (staticLayout.height < textBoundsHeight && flag) {
                        // The multiplier rises by 0.01 per pass while it stays within 1.3. Once
                        // the next step would pass 1.3, the loop rebuilds once more with the same
                        // value and ends.
                        if (lineSpacingMultiplier + 0.01f <= 1.3f) {
                            lineSpacingMultiplier += 0.01f
                        } else {
                            flag = false
                        }
                        staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, textBoundsWidthInt)
                            .setAlignment(alignment)
                            .setLineSpacing(0f, lineSpacingMultiplier)
                            .setIncludePad(false)
                            .build()
                    }
                    // The stored multiplier ends one 0.01 step under the last value tried, and the
                    // layout is rebuilt with it so that its size goes into the cookie.
                    lineSpacingMultiplier -= 0.01f
                    staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, textBoundsWidthInt)
                        .setAlignment(alignment)
                        .setLineSpacing(0f, lineSpacingMultiplier)
                        .setIncludePad(false)
                        .build()
                }
            }

            val textColorInt = ColorUtils.parseColorSafe(styleText.color)

            // Size and line count come from the fitted layout, and position comes from mcRect.
            // Padding is stored normalized by width, together with the padded left and top. The
            // other literal arguments are fixed values, and the style's shadow, border and
            // background fields are not read for this cookie.
            val cookie = com.ixlevia.telmelix.data.TextCookie(
                textPaint.textSize / height,
                mcRect.left,
                mcRect.top,
                styleText.angle,
                text,
                staticLayout.width / width.toFloat(),
                staticLayout.height / height.toFloat(),
                linesCount,
                typeface,
                textColorInt,
                alignment,
                0f,
                0,
                -1,
                255,
                -1,
                255,
                0f,
                0f,
                0,
                0,
                0,
                DrawFigureBgHelper.ShapeType.NONE,
                DrawFigureBgHelper.DrawType.COLOR,
                -1,
                0,
                0,
                0,
                0f,
                BaseTextComponent.TEXT_PADDING / width.toFloat(),
                textBoundsRect.left / width,
                textBoundsRect.top / height,
                0f,
                0f,
                styleText.colorAlpha,
                0,
                0f,
                0,
                0,
                lineSpacingMultiplier,
                0,
                0,
                0,
                0,
                0f,
                0,
                0,
                0f,
                false,
                false,
                null,
                height,
                width,
                -1,
                -1,
                0f,
                0f,
                1f,
                1f
            )
            // The resolved font id and the style's letter spacing are set on the built cookie
            // after construction.
            cookie.fontId = fontId
            cookie.letterSpacingMultiplier = letterSpacing
            return cookie
        }
    }
}
