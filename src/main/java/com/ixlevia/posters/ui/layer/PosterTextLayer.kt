/*
 * Wraps a text component as a poster layer: touch events, drawing, undo cookies and JSON export
 * are all forwarded to or read from textComponent, while the layer itself keeps the animation, the
 * interval and the style item. Drawing takes one of two paths. A hidden layer whose animation is
 * unfinished goes through AnimationRenderer with a cached or preview bitmap, and in every other
 * case the component draws itself. createBitmap renders offscreen into a bitmap enlarged to cover
 * renderBounds, which is contentBounds widened by the letter and line spacing. The companion turns
 * a saved StyleText into a cookie: it scales page coordinates to the target size and rebuilds
 * StaticLayouts until the font size, line breaks and line spacing fit the stored bounds, while
 * exportState converts back by dividing component pixels by width / pageWidth.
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
import com.ixlevia.telmelix.data.CustomFont
import com.ixlevia.telmelix.data.PolygonShape
import com.ixlevia.telmelix.utils.AppLogger
import com.ixlevia.telmelix.utils.DrawFigureBgHelper
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.TextMeasurer
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.posters.data.cookie.BaseTextCookie
import com.ixlevia.posters.data.cookie.TextCookie
import com.ixlevia.posters.data.style.StyleText
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.TextHistoryItem
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationEffect2
import com.ixlevia.posters.ui.animation.AnimationRenderer
import com.ixlevia.posters.utils.AnimationJsonHelper
import com.ixlevia.posters.utils.ColorUtils
import com.ixlevia.posters.utils.LayoutUtils
import animation.StretchAnimation as MotionStretchAnimation
import animation2.StretchAnimation
import logging.Logger2
import kotlin.math.abs
import kotlin.math.min

/**
 * pageWidth is only read by exportState, which divides component coordinates by the ratio width /
 * pageWidth to write them in page units.
 */
class PosterTextLayer<C : BaseTextCookie>(
    context: Context,
    component: BaseTextComponent<C>,
    styleItem: StyleText,
    width: Int,
    height: Int,
    private val pageWidth: Int,
    private val pageHeight: Int
) : BaseLayer<StyleText, C>(context, styleItem, width, height) {

    /**
     * Holds all text state; applyCookie writes into it, while createCookie and exportState read
     * its cookie back.
     */
    val textComponent: BaseTextComponent<C> = component
    var autosize = false
    /**
     * Read by handleTouch: while dragging, a pressed layer reports the touch as handled whatever
     * the component returns.
     */
    var isDragging = false
    /** Whether the keyboard opens when this text is selected; kept in the page's saved state. */
    var isWrapLines = false

    /**
     * Each assignment is forwarded to textComponent.setMirrored, including the temporary false and
     * the restore that createBitmap performs around its draw.
     */
    override var isSelected: Boolean = false
        set(value) {
            field = value
            textComponent.setMirrored(value)
        }

    /**
     * The component receives the inverse value through setUnderlined, so intercepting turns it off
     * and releasing turns it back on.
     */
    override var isInterceptingTouch: Boolean = false
        set(value) {
            field = value
            textComponent.setUnderlined(!value)
        }

    /**
     * The animation is rebuilt from the style's saved animation, and the uuid is copied so that
     * applyHistoryItem and createCookie can match this layer to its style item.
     */
    init {
        if (styleItem.animation != null) {
            animation = Animation(styleItem.animation!!)
        }
        uuid = styleItem.uuid
    }

    /**
     * With Kotlin precedence this reads a || (b && c): cachedBitmap is used when the animation
     * type works by lines, or when a multi-part animation's current part does; previewBitmap is
     * used otherwise. It dereferences animation, so it is only called from the animated branch of
     * draw, after the null check.
     */
    private fun getAnimationBitmap(): Bitmap? {
        return if (animation!!.type.isTextAnimationWithLines() || animation!!.isSupportMultiAnimation
            && animation!!.currentMultiAnimationPart.isTextAnimationWithLines()) cachedBitmap else previewBitmap
    }

    /**
     * For an animated EditorTextComponent under a text animation, the text is drawn directly here
     * and the component's own drawing is then switched off. It stays off for the
     * AnimationRenderer.draw call that follows, until draw switches it back on.
     */
    private fun drawTextComponent(canvas: Canvas) {
        // draw text manually if needed
        val h = textComponent as? EditorTextComponent
        if (h != null && h.isAnimated && hasTextAnimation(animation!!)) {
            h.drawText(canvas)
            h.setDrawingEnabled(false)
        }
    }

    /**
     * The hit test is the component's handleTouchDown. dispatchTouch uses the same call, but
     * behind extra conditions.
     */
    override fun containsTouch(event: MotionEvent): Boolean {
        return textComponent.handleTouchDown(event)
    }

    /**
     * Succeeds only for a component that is not selected and whose handleTouchMove accepts the
     * event.
     */
    override fun handleTouchUp(event: MotionEvent): Boolean {
        return !this.textComponent.isSelected && this.textComponent.handleTouchMove(event)
    }

    /**
     * Short-circuits, so the component sees the event only when the layer is both editable and
     * pressed.
     */
    override fun dispatchTouch(event: MotionEvent): Boolean {
        return isEditable && isPressed && textComponent.handleTouchDown(event)
    }

    /**
     * Four cases. When intercepting, every non-move event goes to the component and the result is
     * isPressed if the component accepts it. When editable and dragging, a pressed layer always
     * returns true. When editable and not dragging, a pressed layer returns the component's
     * answer. When not editable, the component is called first and so sees every event, but true
     * also needs isPressed.
     */
    override fun handleTouch(event: MotionEvent): Boolean {
        var touched = false
        if (isInterceptingTouch) {
            if (event.action != MotionEvent.ACTION_MOVE && textComponent.handleTouchUp(event)) {
                touched = isPressed
            }
        } else {
            if (isEditable) {
                if (isDragging) {
                    if (isPressed) {
                        textComponent.handleTouchUp(event)
                        touched = true
                    }
                } else {
                    if (isPressed) {
                        touched = textComponent.handleTouchUp(event)
                    }
                }
            } else {
                touched = textComponent.handleTouchUp(event) && isPressed
            }
        }
        return touched
    }

    /**
     * Items of any other type, or for another style item's uuid, are ignored, so one history entry
     * only affects its own layer.
     */
    override fun applyHistoryItem(item: BaseStyleHistoryItem?) {
        if (item is TextHistoryItem) {
            if (item.styleItem.uuid == styleItem.uuid) {
                applyCookie(item.cookie)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun applyCookie(cookie: Any) {
        if (cookie is TextCookie) {
            animation = if (cookie.animation != null) Animation(cookie.animation!!) else null
            interval = cookie.interval
        } else if (cookie is com.ixlevia.telmelix.data.TextCookie) {
            interval = cookie.interval
            animation = cookie.animation
        }
        textComponent.setCookie(cookie as C)
    }

    /**
     * The bitmap grows by whatever part of renderBounds lies outside width × height. For example,
     * width 200 with bounds from -10 to 230 gives 200 + 10 + 30 = 240 pixels, and the canvas is
     * then shifted right by 10 so the overflow on the left lands inside the bitmap.
     */
    override fun createBitmap(width: Int, height: Int): Bitmap {
        val bounds: RectF = renderBounds
        var extendedWidth = width.toFloat()
        if (bounds.left < 0) {
            extendedWidth -= bounds.left
        }
        if (bounds.right > width) {
            extendedWidth += bounds.right - width
        }
        var extendedHeight = height.toFloat()
        if (bounds.top < 0) {
            extendedHeight -= bounds.top
        }
        if (bounds.bottom > height) {
            extendedHeight += bounds.bottom - height
        }

        val outputBitmap: Bitmap = Bitmap.createBitmap(extendedWidth.toInt(), extendedHeight.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(outputBitmap)
        // The current flags are saved so that they can be restored once the draw is done. Setting
        // isHidden to false makes draw skip its animation branch, and isSelected's setter passes
        // the change on to the component.
        val wasHidden: Boolean = isHidden
        val wasSelected: Boolean = isSelected

        isHidden = false
        isSelected = false

        canvas.save()

        if (bounds.left < 0) {
            canvas.translate(-bounds.left, 0f)
        }
        if (bounds.top < 0) {
            canvas.translate(0f, -bounds.top)
        }

        // disable the component's own text drawing while the layer is rendered
        val selected: EditorTextComponent? = textComponent as? EditorTextComponent
        // animation is only dereferenced when the component is an animated EditorTextComponent, so
        // that case requires a non-null animation. For it, the component's drawing is disabled
        // around the draw and enabled again afterwards.
        val saveStateEnabled = selected != null && selected.isAnimated
        if (saveStateEnabled && hasTextAnimation(animation!!)) {
            val toRestore = textComponent as? EditorTextComponent
            toRestore?.setDrawingEnabled(false)
        }
        draw(canvas)
        if (saveStateEnabled && hasTextAnimation(animation!!)) {
            val toRestore = textComponent as? EditorTextComponent
            toRestore?.setDrawingEnabled(true)
        }
        canvas.restore()

        isHidden = wasHidden
        isSelected = wasSelected

        return outputBitmap
    }

    /**
     * The animated path runs only for a hidden layer with an existing animation that has not
     * reached progress 1, or that supports multi-part animation. Otherwise the component draws
     * itself directly.
     */
    override fun draw(canvas: Canvas) {
        if (isHidden && animation != null && animation!!.isAnimationExist &&
            (animation!!.progress != 1f || animation!!.isSupportMultiAnimation)) {
            // A progress of exactly -1 draws nothing at all for this layer.
            if (animation!!.progress == -1f) {
                return
            }
            val bounds = renderBounds
            canvas.save()
            // This shifts by the negative offset, the opposite direction to createBitmap's
            // translate. AnimationEffect2 effects get no shift.
            if (animation!!.effect !is AnimationEffect2) {
                if (bounds.left < 0) {
                    canvas.translate(bounds.left, 0f)
                }
                if (bounds.top < 0) {
                    canvas.translate(0f, bounds.top)
                }
            }
            drawTextComponent(canvas)
            // The renderer is given the bounds, the bitmap chosen by getAnimationBitmap and a
            // callback that draws the component. Drawing is enabled again afterwards to undo what
            // drawTextComponent switched off.
            AnimationRenderer.draw(
                animation!!,
                canvas,
                bounds,
                getAnimationBitmap(),
                textComponent as? EditorTextComponent
            ) { textComponent.draw(it) }
            (textComponent as? EditorTextComponent)?.setDrawingEnabled(true)
            canvas.restore()
            return
        }
        textComponent.draw(canvas)
    }

    /**
     * The component's background is drawn here only while the layer is selected.
     */
    override fun drawExtras(canvas: Canvas) {
        // draw background
        if (isSelected) {
            textComponent.drawBackground(canvas)
        }
    }

    /**
     * Move coordinates are passed straight to the component's onSizeChanged.
     */
    override fun onMove(x: Float, y: Float) {
        textComponent.onSizeChanged(x, y)
    }

    /**
     * Uses the same animation condition as draw, without draw's -1 check. In that case the effect
     * draws the mask at the current progress within renderBounds; otherwise the mask is drawn
     * unchanged at the origin.
     */
    fun drawMask(canvas: Canvas, mask: Bitmap, paint: Paint) {
        // check does layer animation exist
        if (isHidden && animation != null && animation!!.isAnimationExist && (animation!!.progress != 1f ||
                animation!!.isSupportMultiAnimation)) {
            // apply animation
            animation!!.effect.drawMask(mask, animation!!.progress, canvas, renderBounds, paint);
        } else {
            canvas.drawBitmap(mask, 0f, 0f, paint);
        }
    }

    override fun release() {}

    /**
     * k converts component pixels to page units. For example, width 1080 and pageWidth 540 give k
     * = 2, so a textBounds.left of 200 is written as x1 = 100. x2 and y2 add the width and height
     * of the layout built by buildStaticLayout(k) to x1 and y1.
     */
    override fun exportState(savePath: Boolean, isForEditor: Boolean): JsonObject {
        val complexTextLayerJSON = JsonObject()
        val c = textComponent.cookie
        // An unknown fontId falls back to the editor's default font, whose name is then the one
        // exported.
        var font = AppCore.getEditorCore().getFontById(textComponent.fontId) ?: AppCore.getEditorCore().defaultFont
        // fontId is written only for fonts with a packId above 0. The font name is written in
        // every case.
        val standartFont = font.packId > 0

        val k = width.toFloat() / pageWidth

        val textLayout = textComponent.buildStaticLayout(k)
        val textBounds = textComponent.textBounds

        val x1 = textBounds.left / k
        val y1 = textBounds.top / k
        val x2 = textLayout.width + x1
        val y2 = textLayout.height + y1

        if (standartFont) {
            complexTextLayerJSON.addProperty("fontId", textComponent.fontId)
        }
        complexTextLayerJSON.addProperty("font", font.name)
        complexTextLayerJSON.addProperty("text", c.text)
        // %X prints the Int without zero padding. Opaque white (-1) gives #FFFFFFFF, while
        // 0x000000FF gives #FF.
        complexTextLayerJSON.addProperty("color", String.format("#%X", c.textColor))
        complexTextLayerJSON.addProperty("colorAlpha", c.textColorAlpha)
        complexTextLayerJSON.addProperty("x1", x1)
        complexTextLayerJSON.addProperty("y1", y1)
        complexTextLayerJSON.addProperty("x2", x2)
        complexTextLayerJSON.addProperty("y2", y2)
        complexTextLayerJSON.addProperty("font_size", textComponent.scaleX / k)
        complexTextLayerJSON.addProperty("angle", c.angle)
        // These codes match the Layout.Alignment ordinals that createTextCookie stores:
        // ALIGN_NORMAL is 0, ALIGN_OPPOSITE is 1 and ALIGN_CENTER is 2.
        val align: String = when (c.alignment) {
            0 -> "left"
            1 -> "right"
            else -> "center"
        }
        complexTextLayerJSON.addProperty("alignment", align)

        val shapeType: DrawFigureBgHelper.ShapeType = textComponent.shapeType
        // The shape and background fields are written only when a background shape is set.
        if (shapeType !== DrawFigureBgHelper.ShapeType.NONE) {
            complexTextLayerJSON.addProperty("shapeType", shapeType.ordinal)
            complexTextLayerJSON.addProperty("backgroundColor", textComponent.backgroundColor)
            complexTextLayerJSON.addProperty("backgroundColorAlpha", textComponent.bgAlpha)
        }

        complexTextLayerJSON.addProperty("letterSpacing", c.letterSpacing)
        complexTextLayerJSON.addProperty("lineSpacing", c.lineSpacing)

        // The uuid is exported only for the editor.
        if (isForEditor) {
            complexTextLayerJSON.addProperty("uuid", styleItem.uuid.toString())
        }

        complexTextLayerJSON.addProperty("layerIndex", styleItem.layerIndex)

        // This requires the component's cookie to be the posters TextCookie, because the cast
        // throws for any other type. After the cast, c is smart-cast for the two border reads that
        // follow.
        complexTextLayerJSON.addProperty("borderSize", (c as TextCookie).borderSize)
        complexTextLayerJSON.addProperty("borderColor", c.borderColor)
        complexTextLayerJSON.addProperty("borderColorAlpha", c.borderColorAlpha)

        complexTextLayerJSON.addProperty("shadowAlpha", textComponent.shadowAlpha)
        complexTextLayerJSON.addProperty("shadowColor", textComponent.shadowColor)
        complexTextLayerJSON.addProperty("shadowRadius", textComponent.shadowRadius)
        complexTextLayerJSON.addProperty("shadowDistance", c.shadowDistance)
        complexTextLayerJSON.addProperty("shadowAngle", c.shadowAngle)
        complexTextLayerJSON.addProperty("isTouchable", isTouchable)
        complexTextLayerJSON.addProperty("isTextWidthFixed", c.isTextWidthFixed)


        complexTextLayerJSON.addProperty("lineCount", textLayout.lineCount)
        complexTextLayerJSON.addProperty("maxLineWidthIndex", LayoutUtils.getMaxLineWidthIndex(textLayout))
        complexTextLayerJSON.addProperty("isTextForList", c.isTextForList)
        complexTextLayerJSON.addProperty("isTextCellSelected", c.isTextCellSelected)

        // The animation is serialized with AnimationJsonHelper's Gson and omitted when it is null.
        if (animation != null) {
            complexTextLayerJSON.add("animation", AnimationJsonHelper.getGson().toJsonTree(animation))
        }
        return complexTextLayerJSON
    }

    /**
     * Writes the layer's animation and interval into the cookie returned by textComponent.cookie,
     * and also the uuid for the posters type, before returning it. A null cookie throws at the
     * final !!.
     */
    override fun createCookie(withLastOffset: Boolean): C {
        val cookie = textComponent.cookie
        if (cookie is TextCookie) {
            cookie.uuid = styleItem.uuid
            cookie.animation = animation
            cookie.interval = interval
        } else if (cookie is com.ixlevia.telmelix.data.TextCookie) {
            cookie.interval = interval
            cookie.animation = animation
        }
        return cookie!!
    }

    /**
     * The history entry holds a clone of the style item, the current selection and a cookie from
     * createCookie, so applyHistoryItem can later match it by uuid and reapply it.
     */
    override fun createHistoryItem(event: String): BaseStyleHistoryItem {
        return TextHistoryItem(event, styleItem.clone(), isSelected, createCookie())
    }

    /**
     * Uses the layer transform's bounds, and falls back to textBounds when there is no transform
     * or it returns no rectangle.
     */
    override val clipBounds: RectF
        get() {
            val l = textComponent.layerTransform
            return if(l != null) {
                l.getBoundsRect() ?: textComponent.textBounds
            } else {
                textComponent.textBounds
            }
       }

    companion object {

        fun createTextCookie(
            styleText: StyleText,
            width: Int,
            height: Int,
            standardWidth: Int,
            standardHeight: Int
        ): TextCookie {
            // One paint is reused by every layout below. Its text size may shrink in the fitting
            // loop, and the final size is stored divided by height.
            val dp = TextPaint(Paint.ANTI_ALIAS_FLAG)
            var fontId = styleText.fontId
            var font: CustomFont? = null
            // The lookup runs by id first, and an exception counts as not found. The fallbacks are
            // the font matching styleText.fontName and then the default font.
            try {
                font = AppCore.getEditorCore().getFontById(fontId)
            } catch (e: Exception) {
                // a failed lookup falls back to the font name below
            }
            if (font == null) {
                fontId = AppCore.getEditorCore().getFontIdByName(styleText.fontName)
                font = AppCore.getEditorCore().getFontById(fontId)
                if (font == null) {
                    font = AppCore.getEditorCore().defaultFont
                }
            }
            val typeface = if (font != null) font.typeface else Typeface.DEFAULT
            val text = styleText.text
            // A stored line count of 0 means counting newline-separated lines, so "A\nB\nC" gives
            // 3. Empty text still counts as 1 line.
            val lineCount = if (styleText.lineCount != 0) styleText.lineCount else text.split("\n").size
            val styleTextBounds = RectF(styleText.x1, styleText.y1, styleText.x2, styleText.y2)
            // Bounds with zero or negative size and non-empty text are replaced by a 100 × 100 box
            // at the origin before scaling. The toast is posted to the main looper and runs later,
            // so it is given a copy taken before styleTextBounds is overwritten. NaN coordinates
            // do not make the rect empty and are handled further down.
            if (styleTextBounds.isEmpty && text.isNotEmpty()) {
                if (FeatureFlags.FULL_VERSION) {
                    val rectCopy = RectF(styleTextBounds)
                    Handler(Looper.getMainLooper()).post {
                        val context: Context = AppCore.getAppContext()
                        AppToast.show(
                            context,
                            "Wrong text bounds " + styleText.text + ": " + rectCopy,
                            duration = AppToast.Duration.LONG
                        )
                    }
                }
                Logger2.warn("Wrong text bounds " + styleText.text + ": " + styleTextBounds)
                styleTextBounds.set(0f, 0f, 100f, 100f)
            }
            // A standard size of 0 means no scaling. Otherwise width 1080 over standardWidth 540
            // gives k1 = 2, so x1 = 50 becomes 100. Height is scaled separately by k2.
            val k1 = if (standardWidth == 0) 1f else width.toFloat() / standardWidth
            styleTextBounds.left = styleTextBounds.left * k1
            styleTextBounds.right = styleTextBounds.right * k1
            val k2 = if (standardHeight == 0) 1f else height.toFloat() / standardHeight
            styleTextBounds.top = styleTextBounds.top * k2
            styleTextBounds.bottom = styleTextBounds.bottom * k2
            // Taken after scaling; this is the target height for the line-spacing loop.
            val actualHeight = styleTextBounds.height()
            val align = styleText.alignment
            val staticLayoutAlignment = if (align == "left") Layout.Alignment.ALIGN_NORMAL else if (align == "right") Layout.Alignment.ALIGN_OPPOSITE else Layout.Alignment.ALIGN_CENTER
            val letterSpacing = styleText.letterSpacing
            dp.letterSpacing = letterSpacing
            dp.typeface = typeface
            // An auto font size splits the bounds height evenly, so 300 px over 3 lines gives 100.
            // Any other size is scaled by k2.
            val textSize =
                if (styleText.fontSize == StyleText.getAutoFontSize()) styleTextBounds.height() / lineCount else styleText.fontSize * k2
            dp.textSize = textSize
            // A NaN width makes the layout as wide as the widest measured line. The missing edge
            // is rebuilt from the other one: x1 NaN, x2 = 500 and a width of 200 give x1 = 300. If
            // neither edge can be used, the text is placed from 0. These assignments change the
            // caller's styleText.
            val isWidthNaN = java.lang.Float.isNaN(styleTextBounds.width())
            var layoutWidth: Int
            if (isWidthNaN) {
                AppLogger.log("style text " + styleText.text + ", x1 " + styleText.x1 + ", x2 " + styleText.x2)
                AppLogger.log("text bounds $styleTextBounds")
                AppLogger.logException(Exception("TextBounds with NaN"))
                layoutWidth = TextMeasurer.measureMaxLineWidth(text, dp).toInt()
                if (java.lang.Float.isNaN(styleText.x1) && !java.lang.Float.isNaN(styleText.x2)) {
                    styleText.x1 = styleText.x2 - layoutWidth
                } else if (!java.lang.Float.isNaN(styleText.x1) && java.lang.Float.isNaN(styleText.x2)) {
                    styleText.x2 = styleText.x1 + layoutWidth
                } else {
                    styleText.x1 = 0f
                    styleText.x2 = layoutWidth.toFloat()
                }
                styleTextBounds.left = styleText.x1 * k1
                styleTextBounds.right = styleText.x2 * k1
            } else {
                layoutWidth = styleTextBounds.width().toInt()
            }
            var staticLayout: StaticLayout = StaticLayout.Builder.obtain(text, 0, text.length, dp, layoutWidth)
                .setAlignment(staticLayoutAlignment)
                .setIncludePad(false)
                .build()
            // A stored spacing of -1 picks a multiplier of 1 when both the style and the first
            // layout have a single line, and 0.3 otherwise. The fitting loop further down may
            // raise it.
            var newLineSpacing = if (styleText.lineSpacing == -1f) {
                if (lineCount == 1 && staticLayout.lineCount == 1) 1f else .3f
            } else {
                styleText.lineSpacing
            }
            val lines: List<String>
            // With a stored line count, line breaks are measured using the style's unscaled size
            // and x2 - x1. Those values were already repaired above if they were NaN. The width
            // then becomes the widest of those lines measured with the scaled paint, except for
            // list text, which keeps the bounds width.
            if (styleText.lineCount > 0) {
                val maxLineWidth = styleText.x2 - styleText.x1
                val measurePaint = TextPaint(dp)
                measurePaint.textSize = if (styleText.fontSize == StyleText.getAutoFontSize()) (styleText.y2 - styleText.y1) / lineCount else styleText.fontSize
                val measureLayout = StaticLayout.Builder.obtain(text, 0, text.length, measurePaint, maxLineWidth.toInt())
                    .setAlignment(staticLayoutAlignment)
                    .setIncludePad(false)
                    .setLineSpacing(0f, newLineSpacing)
                    .build()
                val measuredLines = LayoutUtils.getLines(measureLayout)
                // An empty result from maxOfOrNull keeps the current layoutWidth.
                val calcWidth = measuredLines.maxOfOrNull { line -> TextMeasurer.measureMaxLineWidth(line, dp).toInt() } ?: layoutWidth
                if (layoutWidth != calcWidth && !styleText.isTextForList) {
                    layoutWidth = calcWidth
                }
                lines = measuredLines
            } else {
                lines = LayoutUtils.getLines(staticLayout)
            }

            // The layout is rebuilt at the final width and spacing, then passed to
            // LayoutUtils.applyLines together with the chosen lines.
            staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, dp, layoutWidth)
                .setAlignment(staticLayoutAlignment)
                .setLineSpacing(0f, newLineSpacing)
                .setIncludePad(false)
                .build()
            staticLayout = LayoutUtils.applyLines(staticLayout, lines)
            var adjustedWidth = staticLayout.width
            if (text.isNotEmpty()) {
                // narrow width if needed
                if (isWidthNaN && lineCount > staticLayout.lineCount) {
                    var lc = staticLayout.lineCount
                    var i = adjustedWidth
                    while (lc != lineCount && i > 0) {
                        i--
                        val probeLayout = StaticLayout.Builder.obtain(text, 0, text.length, dp, i)
                            .setAlignment(staticLayoutAlignment)
                            .setLineSpacing(0f, newLineSpacing)
                            .setIncludePad(false)
                            .build()
                        lc = probeLayout.lineCount
                    }
                    if (i > 0) {
                        staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, dp, i)
                            .setAlignment(staticLayoutAlignment)
                            .setLineSpacing(0f, newLineSpacing)
                            .setIncludePad(false)
                            .build()
                        adjustedWidth = i
                    }
                }

                // reduce font size if needed
                if (lineCount < staticLayout.lineCount) {
                    while (staticLayout.lineCount > lineCount && dp.textSize > .01f) {
                        dp.textSize = dp.textSize - .01f
                        staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, dp, adjustedWidth)
                            .setAlignment(staticLayoutAlignment)
                            .setLineSpacing(0f, newLineSpacing)
                            .setIncludePad(false)
                            .build()
                    }
                }
                // adjust spacing if needed
                if (lineCount > 1 && staticLayout.height < actualHeight && styleText.lineSpacing == -1f) {
                    while (staticLayout.height < actualHeight && newLineSpacing < 1.3f) {
                        newLineSpacing += .005f
                        if (newLineSpacing > 1.3f) {
                            newLineSpacing = 1.3f
                        }
                        staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, dp, adjustedWidth)
                            .setAlignment(staticLayoutAlignment)
                            .setLineSpacing(0f, newLineSpacing)
                            .setIncludePad(false)
                            .build()
                    }
                }
            }
            val color = ColorUtils.parseColorSafe(styleText.color)
            // A colorAlpha of 255 takes the alpha from the parsed color itself, so a color with
            // alpha 0x80 yields 128. Any other value is used directly.
            val colorAlpha =
                if (styleText.colorAlpha == 255) Color.alpha(color) else styleText.colorAlpha
            // Position and size are divided by the target width and height, the text size by
            // height, and the last positional value is the layout's width-to-height ratio.
            return TextCookie(
                text,
                styleTextBounds.left / width.toDouble(),
                styleTextBounds.top / height.toDouble(),
                staticLayout.width / width.toDouble(),
                staticLayout.height / height.toDouble(),
                styleText.angle,
                dp.textSize / height.toDouble(),
                fontId,
                staticLayout.lineCount,
                newLineSpacing,
                letterSpacing,
                color,
                colorAlpha,
                staticLayoutAlignment.ordinal,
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
                staticLayout.width.toFloat() / staticLayout.height,
                styleText.maxLineWidthIndex,
                isTextForList = styleText.isTextForList,
                isTextCellSelected = styleText.isTextCellSelected)
        }

        fun createTelmeLixCookie(
            styleText: StyleText,
            width: Int,
            height: Int,
            standardWidth: Int,
            standardHeight: Int
        ): com.ixlevia.telmelix.data.TextCookie {
            val dp = TextPaint(Paint.ANTI_ALIAS_FLAG)
            var fontId = styleText.fontId

            // A fontId of -1 is resolved by the font name, and an id with no font falls back to
            // the default font.
            if (fontId == -1) {
                fontId = AppCore.getEditorCore().getFontIdByName(styleText.fontName)
            }

            var font = AppCore.getEditorCore().getFontById(fontId)
            if (font == null) {
                font = AppCore.getEditorCore().defaultFont
            }

            val typeface = if (font != null) font.typeface else Typeface.DEFAULT

            val text = styleText.text
            val lineCount = text.split("\n").size
            val styleTextBounds = RectF(styleText.x1, styleText.y1, styleText.x2, styleText.y2)
            // Unlike createTextCookie, empty bounds are only logged here and are still used as
            // they are.
            if (styleTextBounds.isEmpty) {
                Logger2.warn("Wrong text bounds " + styleText.text + ": " + styleTextBounds)
            }
            val scaleX = width.toFloat()
            val scaleY = height.toFloat()
            // One uniform scale keeps the proportions: 1080 × 1080 against a 540 × 960 standard
            // gives min(2, 1.125) = 1.125 for both axes.
            val minScale = min(scaleX / standardWidth, scaleY / standardHeight)

            // styleText values are not scaled, so scale it
            styleTextBounds.left = styleTextBounds.left * minScale
            styleTextBounds.right = styleTextBounds.right * minScale
            styleTextBounds.top = styleTextBounds.top * minScale
            styleTextBounds.bottom = styleTextBounds.bottom * minScale

            val boundsWidth = styleTextBounds.width()
            val boundsHeight = styleTextBounds.height()

            // text bounds are rotated relative to its center
            val poly = PolygonShape()
            // The polygon is made from the unpadded bounds and rotated by the style angle about
            // their centre. Its first point, divided by the target size, gives the stored x and y.
            poly.setFromRect(styleTextBounds)
            poly.setPivot(styleTextBounds.centerX(), styleTextBounds.centerY())
            poly.rotate(styleText.angle)

            // expand bounds by the component padding
            styleTextBounds.inset(-BaseTextComponent.DEFAULT_PADDING.toFloat(),
                -BaseTextComponent.DEFAULT_PADDING.toFloat())

            // make x, y values "normalized"
            val x = poly.points[0] / scaleX
            val y = poly.points[1] / scaleY

            val align = styleText.alignment
            val alignIndex = if (align == "left") {
                0
            } else if (align == "right") {
                1
            } else {
                2
            }
            // Indices 0, 1 and 2 select ALIGN_NORMAL, ALIGN_OPPOSITE and ALIGN_CENTER.
            val a = Layout.Alignment.values()[alignIndex]

            val letterSpacing = styleText.letterSpacing
            dp.letterSpacing = letterSpacing
            dp.typeface = typeface
            // Bounds with zero width fall back to the default font size instead of the scaled
            // style size.
            if (boundsWidth == 0f) {
                dp.textSize = StyleText.getDefaultFontSize()
            } else {
                dp.textSize = styleText.fontSize * minScale
            }
            var newLineSpacing: Float = if (lineCount == 1) {
                1f
            } else {
                .3f
            }
            // The layout width comes from the widest measured line, not from the bounds width.
            val w1 = TextMeasurer.measureMaxLineWidth(text, dp).toInt()

            // calculate line spacing (line height multiplier) to fill the bounds height
            var nl = StaticLayout.Builder.obtain(text, 0, text.length, dp, w1)
                .setAlignment(a)
                .setLineSpacing(0f, newLineSpacing)
                .setIncludePad(false)
                .build()

            // The spacing grows by 0.01 until the height reaches the bounds or the next step would
            // pass 1.3. The final subtraction steps back one increment, so reaching the height at
            // 0.5 stores 0.49. nl keeps the layout built with the last value tried.
            if (lineCount > 1 && nl.height < boundsHeight) {
                while (nl.height < boundsHeight) {
                    val nextLineSpacing = newLineSpacing + .01f
                    if (nextLineSpacing > 1.3f) {
                        break
                    }
                    nl = StaticLayout.Builder.obtain(text, 0, text.length, dp, w1)
                        .setAlignment(a)
                        .setLineSpacing(0f, nextLineSpacing)
                        .setIncludePad(false)
                        .build()
                    newLineSpacing = nextLineSpacing
                }
                newLineSpacing -= .01f
            }
            val color = ColorUtils.parseColorSafe(styleText.color)
            // Sizes and positions are normalized, horizontal values by the target width and
            // vertical values by the target height, and the padding is normalized by the width.
            val cookie = com.ixlevia.telmelix.data.TextCookie(
                dp.textSize / scaleY,
                x,
                y,
                styleText.angle,
                text,
                nl.width.toFloat() / scaleX,
                nl.height.toFloat() / scaleY,
                lineCount,
                typeface,
                color,
                a,
                0F,
                0,
                -1,
                255,
                -1,
                255,
                0F,
                0F,
                0,
                0,
                0,
                DrawFigureBgHelper.ShapeType.NONE,
                DrawFigureBgHelper.DrawType.COLOR,
                -1,
                0,
                0,
                0,
                0F,
                BaseTextComponent.DEFAULT_PADDING / scaleX,
                styleTextBounds.left / scaleX,
                styleTextBounds.top / scaleY,
                0F,
                0F,
                styleText.colorAlpha,
                0,
                0F,
                0,
                0,
                newLineSpacing,
                0,
                0,
                0,
                0,
                0F,
                0,
                0,
                0F,
                false,
                false,
                null,
                height,
                width,
                -1,
                -1,
                0F,
                0F,
                1.0f,
                1.0f)

            // These fields are set after construction, so the resolved fontId and the letter
            // spacing reach the cookie.
            cookie.fontId = fontId
            cookie.letterSpacingMultiplier = letterSpacing
            cookie.isTextCellSelected = styleText.isTextCellSelected

            return cookie
        }

        /**
         * Any of the main, end or start animation types counts when it is a text animation or uses
         * either of the two StretchAnimation effects.
         */
        fun hasTextAnimation(animation: Animation): Boolean {
            return listOf(animation.type, animation.endAnimationType, animation.startAnimationType).any {
                it.isTextAnimation() || it.effect is MotionStretchAnimation || it.effect is StretchAnimation
            }
        }

        /**
         * True when a text animation draws the text component itself, its background included, so
         * a layer drawn beforehand leaves the background out.
         */
        fun isBackgroundAnimated(animation: Animation): Boolean {
            // Unlike hasTextAnimation, a stretch effect alone does not count here.
            return listOf(animation.type, animation.endAnimationType, animation.startAnimationType).any { it.isTextAnimation() }
        }
    }

    /**
     * The bounds grow on one side only, chosen by the sign of the spacing. Width 200 with
     * letterSpacing 0.1 extends the right edge by 20, while -0.1 moves the left edge out by 20.
     * Height 100 with lineSpacing 0.3 lowers the bottom edge by 30.
     */
    override val renderBounds: RectF
        get() {
            val rect = RectF(contentBounds)

            val letterSpacing = textComponent.letterSpacing
            val lineSpacing = textComponent.lineSpacing

            if (letterSpacing < 0) {
                rect.left -= abs(letterSpacing) * rect.width()
            }
            if (letterSpacing > 0) {
                rect.right += letterSpacing * rect.width()
            }

            if (lineSpacing < 0) {
                rect.top -= abs(lineSpacing) * rect.height()
            }
            if (lineSpacing > 0) {
                rect.bottom += lineSpacing * rect.height()
            }
            return rect
        }

    /**
     * renderBounds and createBitmap both start from these bounds.
     */
    override val contentBounds: RectF
        get() {
            return textComponent.getTextBounds2()
        }

}
