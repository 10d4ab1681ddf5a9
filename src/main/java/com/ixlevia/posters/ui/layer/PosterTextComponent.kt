/*
 * Implements a text layer for a poster page. It lays out textBuffer with a StaticLayout inside
 * textBounds and draws it with an optional outline, a shadow, a background shape, frame handles
 * and a draggable lamp marker. It also turns touches into moves, width drags, handle scaling,
 * rotation and pinch zoom. Most edits end in refreshText, which rebuilds the layout through
 * updateLayoutBounds, recomputes the padded textRect, layerTransform and the four handle rects,
 * and notifies observers. The font size is kept in scaleX and in textScale (scaleX /
 * baseTextSize), while textSize holds the box width; several loops step textScale by 0.01 or the
 * width by 1 px until a line count or a target rectangle is met. State goes in and out through
 * TextCookie, with positions and sizes divided by getMinWidth and getMinHeight, and while the
 * keyboard is open the page's top margin is shifted so the text stays in view.
 */
package com.ixlevia.posters.ui.layer

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.Xfermode
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import app.listeners.FloatValueListener
import listeners.LineCountChangeListener
import com.ixlevia.telmelix.R

import com.ixlevia.telmelix.algorithm.TextRenderer
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.CustomFont
import com.ixlevia.telmelix.utils.BitmapUtils2
import com.ixlevia.telmelix.utils.DrawFigureBgHelper
import com.ixlevia.telmelix.utils.PictureBorderRenderer
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.RotationDetector
import com.ixlevia.telmelix.utils.TextComponentActions
import com.ixlevia.telmelix.utils.TextMeasurer
import com.ixlevia.telmelix.utils.extensions.nextCaseState
import com.ixlevia.telmelix.visual.components.GridPainter
import com.ixlevia.posters.data.cookie.TextCookie
import com.ixlevia.posters.data.style.StyleText
import com.ixlevia.posters.ui.view.StylePageLayout
import com.ixlevia.posters.utils.AlignType
import com.ixlevia.posters.utils.LayoutUtils

import java.util.Locale
import java.util.UUID

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * RotationDetector.RotationListener brings two-finger rotation into onRotate, and
 * TextComponentActions lets editor panels drive size, spacing, colour, case and alignment through
 * the apply* methods.
 */
class PosterTextComponent : BaseTextComponent<TextCookie>, RotationDetector.RotationListener, TextComponentActions {
    /**
     * Last position of the primary pointer. onTouchMove moves the box by the difference and then
     * overwrites these, so each move event applies only the delta since the previous event.
     */
    private var dragStartX = 0f
    private var dragStartY = 0f
    /**
     * Where the second finger went down. updatePinch measures the starting spread from
     * dragStartX/Y to this point.
     */
    private var secondPointerStartX = 0f
    private var secondPointerStartY = 0f
    /**
     * Touch point where a rotate or handle-scale gesture began. updateRotate uses it as the fixed
     * first vector from the box centre.
     */
    private var gestureStartX = 0f
    private var gestureStartY = 0f
    /**
     * Angle at the start of a handle rotation; the detector's reported angle is subtracted from
     * it.
     */
    private var startRotation = 0f
    private var lastRotation = 0f
    private var baseOffsetY = 0f
    /**
     * Frame height passed to startEditing, nonzero only while editing. adjustLayoutMargins uses it
     * as the height available above the keyboard, and stopEditing sets it back to 0.
     */
    private var pendingDelay = 0
    /**
     * Gesture modes set by handleTouchDown and startSecondPointer. handleMove checks them in the
     * order lamp, pinch, scale, rotate, width, and endGesture clears them together (the width flag
     * is cleared in finishRotation).
     */
    private var rotateActive = false
    private var scaleActive = false
    private var widthResizeActive = false
    /**
     * While true, updateLayoutBounds keeps one edge of the box fixed instead of recentring it, and
     * onTouchMove leaves the rotation centre unchanged.
     */
    private var sizeChanging = false
    private var longPressPending = false
    private var gestureMoving = false
    private var pinchActive = false
    private var lampDragActive = false
    private var previewDisabled = false
    private var initialized = false
    /**
     * Line count when a width drag began. finishRotation compares it with the new count to decide
     * whether to call lineCountListener.
     */
    private var lastLineCount = 0
    private var toolbarOffset = 0
    /**
     * Returned by isLocked. When true, the draw methods skip the corner handles and drawContent
     * draws the border in its locked style.
     */
    private var handlesLocked = false

    /**
     * Page view whose top margin is moved while editing. When it is null, or its selected layer is
     * not a PosterTextLayer, adjustLayoutMargins returns at once.
     */
    private val pageLayout: StylePageLayout?

    private val measurePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Fill for the background rectangle. Its alpha is set again after each colour change.
     */
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Red outline for layoutBounds, drawn only when debug is enabled.
     */
    private val borderPaint = Paint().apply {
        color = Color.RED
        style = Paint.Style.STROKE
        strokeWidth = 2f
    }

    /**
     * textBounds grown by DEFAULT_PADDING on every side. The background, frame and corner handles
     * are drawn around this rectangle.
     */
    private val textRect = RectF()
    /**
     * Text extent from LayoutUtils, offset to the box. It is filled and drawn only in debug mode.
     */
    private val layoutBounds = RectF()

    private val handleSize: Int

    /**
     * Pointer indices inside the current MotionEvent, where -1 means none. updatePinch returns
     * when either index is out of range or both are equal.
     */
    private var activePointerIndex = -1
    private var secondPointerIndex = -1

    /**
     * Font size as a multiple of baseTextSize. Every fitting loop steps it by 0.01 and then sets
     * scaleX = baseTextSize * textScale and the paint size to match.
     */
    private var textScale = 1f
    /**
     * textScale at the start of a scale or pinch gesture. applyScaleRatio multiplies it by the
     * ratio of finger distances.
     */
    private var startScale = 1f

    private val showBorder get() = frameEnabled

    private val lampSize = AppCore.getAppContext().resources.getDimension(R.dimen.lamp_size)
    private val measureRect = Rect()
    /**
     * Extra pixels left below the text when the page is shifted above the keyboard.
     */
    private val bottomMargin: Int

    /**
     * Touch areas around the four corners of layerTransform, set by updateHandlePositions. In LTR
     * the top-right handle drags the width, top-left and bottom-right scale, and bottom-left
     * rotates; RTL mirrors this left to right.
     */
    private val topLeftHandleRect = RectF()
    private val topRightHandleRect = RectF()
    private val bottomLeftHandleRect = RectF()
    private val bottomRightHandleRect = RectF()
    /**
     * Gets every event in handleTouch and reports two-finger rotation to onRotate.
     */
    private val rotationDetector = RotationDetector(this)
    /**
     * Main-thread handler for the delayed margin and notify updates. release removes everything
     * still queued.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Current layout of textBuffer. updateLayoutBounds rebuilds it, and several fitting loops
     * replace it directly while they search for a width.
     */
    private var staticLayout: StaticLayout
    /**
     * Read once at construction. It decides which handle does what, which edge stays fixed on
     * resize, and mirrors x in toRotatedX.
     */
    private val isRtl: Boolean
    /**
     * Text as of the last saveState. changeCase lays this out at the saved size to measure the box
     * before the case changes.
     */
    private var savedText = ""

    /**
     * Reference font size from resources; textScale, the pinch limits and the fallback bar height
     * are all relative to it.
     */
    private var baseTextSize = 0f
    /**
     * Upper bound on the box width that updateLayoutBounds uses while the width is not fixed.
     * Int.MAX_VALUE means there is no bound.
     */
    private var maxTextWidth = Int.MAX_VALUE.toFloat()
    // A shadow asked for before the layout is measured: its angle and distance
    private var rubyTextA = 0f
    /**
     * refreshText treats a nonzero value here as a pending shadow and applies it once the layout
     * has a size.
     */
    private var rubyTextB = 0f
    /**
     * Marker drawn at touchPoint while a shadow is on. Half its width sets the square hit area in
     * isTouchingLamp.
     */
    private var lampBitmap: Bitmap
    private var lampHalfWidth = 0
    private var lampPaint: Paint
    /**
     * The hosting context when it implements the interface, otherwise null and the callback is
     * skipped. It receives the new font size after each applyTextSize.
     */
    private var pageListener: FloatValueListener? = null
    /**
     * Same cast as pageListener. It is told when a width drag has changed the number of lines.
     */
    private var lineCountListener: LineCountChangeListener? = null

    constructor(
        context: Context,
        width: Int,
        height: Int,
        pageWidth: Int,
        pageHeight: Int,
        stylePageLayout: StylePageLayout? = null
    ) : super(context, width, height, pageWidth, pageHeight) {
        pageLayout = stylePageLayout
        handleSize = context.resources.getDimensionPixelSize(R.dimen.text_handle_size)
        bottomMargin = context.resources.getDimensionPixelSize(R.dimen.text_page_bottom_margin)
        // Placeholder layout with width 0, so staticLayout has a value before any text is
        // measured; the first refreshText replaces it.
        staticLayout =
            StaticLayout.Builder.obtain(textBuffer, 0, textBuffer.length, textPaint, 0).setAlignment(
                alignment
            ).setLineSpacing(0f, lineSpace).setIncludePad(false).build()

        isRtl = ResourceUtils.isRtlLayout()

        // Copies the edit field's text into textBuffer on each change and relays it out.
        textWatcher = object : TextWatcher {
            // Counted from newline splits before the change, at least 1, and compared with the
            // layout's line count, which also counts wrapped lines. For example, "a\nb" gives 2.
            private var linesBefore = 1

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                linesBefore = max(1, s.split("\n").size)
            }

            override fun onTextChanged(chars: CharSequence, start: Int, before: Int, count: Int) {
                // The first text typed into an empty layer places a centred default-sized box,
                // unless the width is fixed.
                if (chars.isNotEmpty() && textBuffer.isEmpty()) {
                    if (!struckThrough) {
                        initTextBounds()
                    }
                }
                if (!struckThrough) {
                    // With a free width, the bound returns to 80% of the width given to the
                    // constructor on every keystroke.
                    maxTextWidth = width * 0.8f
                }

                textBuffer.replace(0, textBuffer.length, chars.toString())
                // Rebuilds without notifying; the notify happens below, at once or after 50 ms.
                refreshText(false, false)
                // While editing, a changed line count may require moving the page above the keyboard
                if (pendingDelay != 0 && linesBefore != getStaticLayout().lineCount) {
                    handler.postDelayed({
                        notifyChange()
                        adjustLayoutMargins()
                    }, 50)
                } else {
                    notifyChange()
                }
            }

            override fun afterTextChanged(s: Editable) = Unit
        }
        // Set after the placeholder layout was built, so that layout used the paint's earlier
        // size.
        baseTextSize = context.resources.getDimension(R.dimen.text_base_size)

        textPaint.textSize = baseTextSize
        strokePaint.color = Color.BLACK
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = 5f

        bgPaint.style = Paint.Style.FILL
        // The background alpha comes from the base state before any colour is set.
        bgPaint.alpha = bgAlpha

        lampBitmap = BitmapUtils2.getLampBitmap()
        lampHalfWidth = (lampBitmap.width / 2f).toInt()
        lampPaint = Paint().apply {
            color = Color.YELLOW
        }

        // The context is not required to implement these; the safe cast leaves the listener null
        // instead of throwing.
        pageListener = context as? FloatValueListener
        lineCountListener = context as? LineCountChangeListener
        maxTextWidth = width * 0.8f
    }

    /**
     * Ending the edit first trims the text and removes the page margin before the snapshot. Each
     * position and size is divided by the page size; for example, left 270 on a 1080 px min width
     * is stored as 0.25.
     */
    override fun getCookie(): TextCookie {
        if (selected) stopEditing()

        val currentText = textBuffer.toString()

        val normLeft = textBounds.left.toDouble() / getMinWidth()
        val normTop = textBounds.top.toDouble() / getMinHeight()
        // Width and height come from the layout rather than textBounds, so the padding and
        // reversed-mode heights are not stored.
        val normWidth = staticLayout.width.toDouble() / getMinWidth()
        val normHeight = staticLayout.height.toDouble() / getMinHeight()

        val normAngle = angle
        // Font size is stored relative to the min height; for example, 54 px on 1080 is 0.05, and
        // applyCookie multiplies it back.
        val normTextSize = textPaint.textSize.toDouble() / getMinHeight()
        val currentFontId = fontId

        val lineNumber = staticLayout.lineCount
        val spacing = lineSpace
        // baselineOffset holds the letter spacing, which applyCookie fills from
        // cookie.letterSpacing and also gives to the paint.
        val baseline = baselineOffset
        val currentTextColor = textPaint.color
        val currentTextAlpha = textPaint.alpha
        val alignmentOrdinal = alignment.ordinal
        val shapeTypeOrdinal = shapeType.ordinal
        val currentBgColor = backgroundColor
        val currentBgAlpha = bgAlpha
        // Border colour, alpha and size live in layerIndex, strokeAlpha and minTextSize.
        // applyCookie reads them back into the same fields.
        val borderColor = layerIndex
        val borderColorAlpha = strokeAlpha
        val borderSize = minTextSize
        val currentShadowRadius = shadowRadius
        val currentShadowAlpha = shadowOpacity
        val currentShadowColor = shadowColor
        // The shadow's angle and distance are recomputed from the offsets kept in letterSpacing
        // and lineSpacing.
        val shadowAngle = getShadowAngle()
        val shadowDistance = getShadowDistance()
        val maxWidth = getMaxWidth()
        val maxHeight = getMaxHeight()
        // A new random id is made on each call, so two snapshots of the same layer differ in id.
        val uid = UUID.randomUUID()
        val isTextWidthFixed = struckThrough
        // applyCookie derives the height from the restored width with this ratio.
        val textRatio = staticLayout.width.toFloat() / staticLayout.height
        val lineHeight = LayoutUtils.getMaxLineWidthIndex(staticLayout)
        val isTextForList = reversed
        val isTextCellSelected = locked

        return TextCookie(
            currentText,
            normLeft,
            normTop,
            normWidth,
            normHeight,
            normAngle,
            normTextSize,
            currentFontId,
            lineNumber,
            spacing,
            baseline,
            currentTextColor,
            currentTextAlpha,
            alignmentOrdinal,
            shapeTypeOrdinal,
            currentBgColor,
            currentBgAlpha,
            borderColor,
            borderColorAlpha,
            borderSize,
            currentShadowRadius,
            currentShadowAlpha,
            currentShadowColor,
            shadowAngle,
            shadowDistance,
            maxWidth,
            maxHeight,
            uid,
            isTextWidthFixed,
            textRatio,
            lineHeight,
            isTextForList = isTextForList,
            isTextCellSelected = isTextCellSelected
        )
    }

    /**
     * Restores as a plain cookie, so the width bound is lifted unless the text is in list mode.
     */
    override fun setCookie(cookie: TextCookie) {
        applyCookie(cookie, false)
    }

    /**
     * Turning it off hides a shown lamp, and only turning it on saves state. The component is
     * left marked as changed, so the next notifyObservers reaches the observers.
     */
    override fun setUnderlined(value: Boolean) {
        super.setUnderlined(value)
        // italic is the lamp-shown flag, as setLampVisible sets it.
        if (!value && italic) {
            setLampVisible(false)
        }
        if (value) {
            saveState()
        }
        setChanged()
    }

    /**
     * Ends any gesture, so a width drag is committed and state is saved.
     */
    override fun onEditModeChanged() {
        endGesture()
    }

    /**
     * Fits the layout text into width × height with maxLine lines, changing textScale in steps of
     * 0.01 of the base size, or, for wrapped text, lowering line spacing. Callers pass the layout
     * size from before a font or case change. The result lives in textScale, scaleX and textPaint,
     * and the caller's refreshText builds the final layout.
     */
    private fun fitTextSize(width: Int, height: Int, maxLine: Int, isText: Boolean) {
        val layoutText = staticLayout.text.toString()
        // Empty text leaves the sizes alone.
        if (layoutText.isEmpty()) return

        var newLayout = StaticLayout.Builder.obtain(layoutText, 0, layoutText.length, textPaint, width)
            .setLineSpacing(0f, lineSpace)
            .setIncludePad(false)
            .build()

        // The first step matches the line count; the rest only adjusts size or spacing.
        newLayout = fitLineCount(newLayout, width, maxLine)

        if (newLayout.lineCount > 1) {
            // Wrapped text keeps its font size. Spacing is squeezed only when isText is true,
            // which is the restoreSpacing case from applyTypeface.
            if (isText) shrinkLineSpacing(newLayout, height)
        } else {
            // A single line that is both too tall and too wide shrinks. With base 40 px, each step
            // takes 0.4 px off until the height fits or isValidSize refuses the next size.
            if (newLayout.height > height && TextMeasurer.measureMaxLineWidth(layoutText, textPaint) > width) {
                while (newLayout.height > height && isValidSize(baseTextSize * (textScale - 0.01f))) {
                    textScale -= 0.01f
                    scaleX = baseTextSize * textScale
                    textPaint.textSize = scaleX
                    newLayout = StaticLayout.Builder.obtain(layoutText, 0, layoutText.length, textPaint, width)
                        .setLineSpacing(0f, lineSpace).setIncludePad(false).build()
                }
            } else {
                // Otherwise the line grows until it is as tall as the target, then keeps growing
                // while its widest line is narrower than width. That second loop only measures and
                // does not rebuild.
                while (newLayout.height < height && isValidSize(baseTextSize * (textScale + 0.01f))) {
                    textScale += 0.01f
                    scaleX = baseTextSize * textScale
                    textPaint.textSize = scaleX
                    newLayout = StaticLayout.Builder.obtain(layoutText, 0, layoutText.length, textPaint, width)
                        .setLineSpacing(0f, lineSpace).setIncludePad(false).build()
                }
                while (TextMeasurer.measureMaxLineWidth(layoutText, textPaint) < width && isValidSize(baseTextSize * (textScale + 0.01f))) {
                    textScale += 0.01f
                    scaleX = baseTextSize * textScale
                    textPaint.textSize = scaleX
                }
                newLayout = StaticLayout.Builder.obtain(layoutText, 0, layoutText.length, textPaint, width)
                    .setLineSpacing(0f, lineSpace).setIncludePad(false).build()
            }
            // If growing made the line wrap, this steps the size back toward maxLine lines; only
            // its changes to textScale, scaleX and the paint size carry over.
            if (newLayout.lineCount > 1) fitLineCount(newLayout, width, maxLine)
        }
    }

    /**
     * Searches for the font size that gives maxLines lines at a fixed width. It shrinks by 0.01 of
     * base while there are too many lines and grows while there are too few, rebuilding at each
     * step. For example, with maxLines 2 and 3 lines now, it steps down until the text wraps into
     * 2 or isValidSize stops it.
     */
    private fun fitLineCount(
        layout: StaticLayout, width: Int, maxLines: Int
    ): StaticLayout {
        var layout = layout

        // A zero or negative target, or an empty text, returns the layout unchanged.
        if (maxLines <= 0 || layout.text.toString().isEmpty()) {
            return layout
        }

        if (layout.lineCount > maxLines) {
            while (layout.lineCount > maxLines && isValidSize(baseTextSize * (textScale - 0.01f))) {
                textScale -= 0.01f
                scaleX = baseTextSize * textScale
                textPaint.textSize = scaleX
                layout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, width)
                    .setLineSpacing(0f, lineSpace).setIncludePad(false).build()
            }
        } else if (layout.lineCount < maxLines) {
            while (layout.lineCount < maxLines && isValidSize(baseTextSize * (textScale + 0.01f))) {
                textScale += 0.01f
                scaleX = baseTextSize * textScale
                textPaint.textSize = scaleX
                layout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, width)
                    .setLineSpacing(0f, lineSpace).setIncludePad(false).build()
            }
        }
        return layout
    }

    /**
     * Restores a layer from a cookie. fromStyle true bounds the width to the saved width and has
     * applyTypeface refit the font into the saved size; false leaves the width free. Positions are
     * scaled back from fractions of the page.
     */
    fun applyCookie(cookie: TextCookie, fromStyle: Boolean) {
        struckThrough = cookie.isTextWidthFixed
        reversed = cookie.isTextForList

        // The normalised width becomes pixels in textSize, which is the box width here.
        val savedWidth = (cookie.textWidth * getMinWidth()).toFloat()

        textSize = savedWidth
        if (!reversed) maxTextWidth = if (!fromStyle) Int.MAX_VALUE.toFloat() else savedWidth

        // When a ratio is stored, the height follows the width; for example, width 540 with ratio
        // 2.7 gives 200. Otherwise the stored normalised height is used.
        val height = if (cookie.textRatio == 0f) {
            (cookie.textHeight * getMinHeight()).toFloat()
        } else textSize / cookie.textRatio
        textBounds.set(0f, 0f, textSize, height)
        textBounds.offset(
            (cookie.textLeft * getMinWidth()).toFloat(), (cookie.textTop * getMinHeight()).toFloat()
        )

        // touchPoint at (-1, -1) means the lamp has no position yet, so it is placed above the
        // centre.
        if (touchPoint.x == -1f && touchPoint.y == -1f) resetLampToTop()

        textBuffer.replace(0, textBuffer.length, cookie.text)

        // Font size in pixels is restored from the min height, and textScale is derived from it.
        scaleX = (cookie.textSize * getMinHeight()).toFloat()
        textScale = scaleX / baseTextSize
        baselineOffset = cookie.letterSpacing
        lineSpace = cookie.lineSpacing
        // The cookie's ordinal indexes the enum's values directly, so an ordinal outside the enum
        // throws.
        alignment = Layout.Alignment.values()[cookie.alignment]
        textPaint.letterSpacing = cookie.letterSpacing
        textPaint.textSize = scaleX
        // An unknown font id falls back to the default font.
        val customFont: CustomFont = AppCore.getEditorCore().getFontById(cookie.fontId)
            ?: AppCore.getEditorCore().getDefaultFont()

        textPaint.typeface = customFont.typeface

        setFontId(customFont.id)
        // savedTextSize 0 means no state has been saved yet. Saving here gives applyTypeface
        // something to return to when keepSize is true.
        if (savedTextSize == 0f) {
            saveState()
        }
        measurePaint.textSize = scaleX
        if (reversed) textScale = scaleX / baseTextSize
        // With fromStyle, the new typeface is refitted into the saved box; otherwise the paint
        // just takes it.
        applyTypeface(customFont.typeface, fromStyle, false)

        angle = cookie.angle
        shadowRadius = cookie.shadowRadius
        shadowOpacity = cookie.shadowAlpha
        shadowColor = cookie.shadowColor
        // The border colour, alpha and size go back into layerIndex, strokeAlpha and minTextSize,
        // mirroring getCookie.
        layerIndex = cookie.borderColor
        strokeAlpha = cookie.borderColorAlpha
        minTextSize = cookie.borderSize
        locked = cookie.isTextCellSelected
        setTextColor(cookie.textColor, false)
        setTextAlpha(cookie.textColorAlpha, false)
        setShapeType(DrawFigureBgHelper.ShapeType.values()[cookie.shapeType], false)
        applyBackgroundColor(cookie.backgroundColor, false)
        applyBackgroundAlpha(cookie.backgroundColorAlpha, false)

        // Lays out once all paint values are set, so applyShadow below sees a measured layout.
        refreshText()

        // A nonzero radius turns the shadow on, and the stored angle and distance become offsets
        // for the new layout size. A second refresh draws with them. A zero radius clears the
        // shadow and the lamp.
        if (shadowRadius != 0) {
            applyShadow(cookie.shadowAngle, cookie.shadowDistance)
            refreshText()
        } else {
            resetShadow()
        }
    }

    /**
     * Shows or hides the lamp and moves it to match the current shadow offset.
     */
    fun setLampVisible(visible: Boolean) {
        italic = visible
        updateLampOffset()
        notifyChange()
    }

    override fun getMaxLineWidth(): Float {
        return TextMeasurer.measureMaxLineWidth(textBuffer, textPaint)
    }

    /**
     * Average line height: layout height divided by its line count.
     */
    override fun getLineHeight(): Int {
        return staticLayout.height / getLineCount()
    }

    override fun getLineCount(): Int {
        return staticLayout.lineCount
    }

    /**
     * letterSpacing and lineSpacing hold the shadow offset as offset × 0.1 / layout size, so x and
     * y here are the offset in pixels with x negated. y > 0 gives 90° − atan(x/y); for example, x
     * = y = 10 gives 45°. y < 0 uses 270° instead, and y = 0 gives 0° for positive x and 180°
     * otherwise.
     */
    override fun getShadowAngle(): Float {
        val y = lineSpacing * staticLayout.height / 0.1f
        val x = -letterSpacing * staticLayout.width / 0.1f
        return if (y == 0f) {
            if (x > 0) 0f else 180f
        } else if (y < 0) {
            270f - Math.toDegrees(Math.atan((x / y).toDouble())).toFloat()
        } else {
            90f - Math.toDegrees(Math.atan((x / y).toDouble())).toFloat()
        }
    }

    /**
     * Offset length as a percentage of the width of "T"; for example, offsets 3 and 4 px with a 20
     * px "T" give 25.
     */
    override fun getShadowDistance(): Float {
        val y = lineSpacing * staticLayout.height / 0.1f
        val x = letterSpacing * staticLayout.width / 0.1f
        return Math.hypot(
            y.toDouble(), x.toDouble()
        ).toFloat() * 100f / staticLayout.paint.measureText("T")
    }

    /**
     * Distance from the font's ascent line down to the top of the "W" glyph; both values are
     * measured from the baseline and are negative.
     */
    override fun getTextTopOffset(): Float {
        staticLayout.paint.getTextBounds("W", 0, 1, measureRect)
        return measureRect.top - staticLayout.paint.fontMetrics.ascent
    }

    override fun getCharWidth(): Float {
        return measurePaint.measureText("W")
    }

    override fun getLayoutHeight(): Float {
        return staticLayout.height.toFloat()
    }

    override fun getRightEdge(): Int {
        return textBounds.right.toInt()
    }

    override fun getBoxWidth(): Int {
        return textBounds.width().toInt()
    }

    override fun getBoxHeight(): Int {
        return textBounds.height().toInt()
    }

    /**
     * The frame, handles and text are drawn in the rotated frame around the stored centre. The
     * lamp is drawn after restore because touchPoint is already in page coordinates.
     */
    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.translate(0f, baseOffsetY)
        canvas.rotate(angle, centerX, centerY)
        drawSelectionRect(canvas)

        if (mirrored && !previewDisabled) {
            PictureBorderRenderer.drawBorderStroke(canvas, textRect)
            if (!gestureMoving && !selected && !isLocked() && isEnabled())
                PictureBorderRenderer.drawCornerHandles(
                    canvas, textRect, showBorder = showBorder, isRtl = isRtl
                )
            if (AppCore.isDebugEnabled()) {
                canvas.drawRect(layoutBounds, borderPaint)
            }
        }

        // dx is the outline inset, the width of "T" times the border size. drawTextWithShadow
        // translates by dx again, so the text itself lands at textBounds.left and top.
        val dx = staticLayout.paint.measureText("T") * minTextSize

        // spacingValue adds a vertical offset that drawContent does not apply.
        canvas.translate(textBounds.left - dx, textBounds.top - dx + spacingValue)

        drawTextWithShadow(canvas, dx)

        canvas.restore()
        if (italic && !previewDisabled) {
            drawLamp(canvas)
        }
    }

    /**
     * Draws the layer for other contexts. isCookieTab always draws the border and, with the frame
     * shown, corner circles instead of handles. isLayout draws a dashed border when no frame is
     * shown.
     */
    fun drawContent(canvas: Canvas, isCookieTab: Boolean, isLayout: Boolean) {
        canvas.save()
        canvas.translate(0f, baseOffsetY)
        canvas.rotate(angle, centerX, centerY)
        drawSelectionRect(canvas)

        if (isCookieTab || (!gestureMoving && mirrored && !previewDisabled)) {
            PictureBorderRenderer.drawBorderStroke(canvas, textRect, isCookieTab || isLocked())
            if (isCookieTab && mirrored) {
                PictureBorderRenderer.drawCornerCircles(canvas, textRect)
            } else if (!isCookieTab && !isLocked() && selected.not() && isEnabled()) {
                PictureBorderRenderer.drawCornerHandles(
                    canvas, textRect, showBorder = showBorder, isRtl = isRtl
                )
            }
            if (AppCore.isDebugEnabled()) {
                canvas.drawRect(layoutBounds, borderPaint)
            }
        } else if (isLayout) {
            PictureBorderRenderer.drawDashedBorder(canvas, textRect)
        }

        val dx = staticLayout.paint.measureText("T") * minTextSize
        canvas.translate(textBounds.left - dx, textBounds.top - dx)

        drawTextWithShadow(canvas, dx)

        canvas.restore()
        if (italic && !previewDisabled) {
            drawLamp(canvas)
        }
    }

    override fun getFontSize(): Float {
        return scaleX
    }

    /**
     * The xfermode is set on the layout's paint only for this draw and then cleared, so later
     * draws blend normally.
     */
    override fun drawWithXfermode(canvas: Canvas, xfermode: Xfermode) {
        staticLayout.paint.xfermode = xfermode
        draw(canvas)
        staticLayout.paint.xfermode = null
    }

    override fun isArabicText(): Boolean {
        return containsArabic(textBuffer.toString())
    }

    override fun isCyrillicText(): Boolean {
        return false
    }

    /**
     * Builds a copy of the layout at the font size divided by ratio, so ratio 2 gives half size. A
     * ratio of 1 or less than or equal to 0 returns the current layout itself. The width is the
     * widest line at the new size, or the fixed width divided by ratio, and the current line
     * breaks are reapplied through LayoutUtils.
     */
    override fun getScaledLayout(ratio: Float): StaticLayout {
        if (ratio == 1.0f || ratio <= 0.0f) {
            return staticLayout
        }
        val scaledPaint = TextPaint(textPaint)
        scaledPaint.letterSpacing = baselineOffset
        val layoutText = LayoutUtils.getLayoutText(staticLayout)
        scaledPaint.textSize = scaleX / ratio
        val width = (if (!struckThrough) TextMeasurer.measureMaxLineWidth(layoutText, scaledPaint) else textSize / ratio).toInt()
        val lines = LayoutUtils.getLines(staticLayout)
        val layout = StaticLayout.Builder.obtain(
            textBuffer, 0, textBuffer.length, scaledPaint, width
        ).setAlignment(alignment).setLineSpacing(0f, lineSpace).setIncludePad(false).build()
        return LayoutUtils.applyLines(layout, lines)
    }

    /**
     * Without autoFull, only the letter spacing value is stored. With it, the width becomes the
     * single-line width of the text, kept between one "W" and the widest line, and the text is
     * relaid out centred. With rebuild, the width then moves 1 px per step until the earlier line
     * count returns, for example widening while there are 3 lines instead of 2.
     */
    override fun applyLetterSpacing(spacing: Float, autoFull: Boolean, rebuild: Boolean) {
        baselineOffset = spacing
        val linesCount = getLineCount()

        if (autoFull) {
            lastText = LayoutUtils.getLayoutText(staticLayout)
            textPaint.letterSpacing = spacing
            textSize = textPaint.measureText(lastText)
            textSize = max(textSize, textPaint.measureText("W"))
            val lineWidth = TextMeasurer.measureMaxLineWidth(textBuffer, textPaint)
            textSize = min(textSize, lineWidth)

            refreshText(true, true)
            if (rebuild && linesCount != staticLayout.lineCount) {
                while (staticLayout.lineCount != linesCount && textSize > 1.0f) {
                    if (linesCount < staticLayout.lineCount) {
                        textSize += 1.0f
                    } else {
                        textSize -= 1.0f
                    }
                    staticLayout = StaticLayout.Builder.obtain(
                        textBuffer, 0, textBuffer.length, textPaint, max(0, textSize.toInt())
                    ).setAlignment(alignment).setLineSpacing(0f, lineSpace).setIncludePad(false)
                        .build()
                }
            }
            saveState()
        }
    }

    /**
     * When the box fits inside rectF, the font grows by 0.01 of base until the width or height
     * reaches the rectangle. Otherwise it shrinks until both fit. With a fixed width, textSize
     * stays as it is and the shrink loop's condition reduces to the height alone.
     */
    override fun fitToRect(rectF: RectF) {
        val text = textBuffer.toString()
        var height = staticLayout.height.toFloat()
        if (!(textSize > rectF.width()) && !(height > rectF.height())) {
            while (textSize < rectF.width() && height < rectF.height()) {
                textScale += 0.01f
                scaleX = baseTextSize * textScale
                textPaint.textSize = scaleX
                if (!struckThrough) {
                    textSize = TextMeasurer.measureMaxLineWidth(text, textPaint)
                    maxTextWidth = Int.MAX_VALUE.toFloat()
                }
                staticLayout = StaticLayout.Builder.obtain(
                    textBuffer, 0, textBuffer.length, textPaint, textSize.toInt()
                ).setAlignment(alignment).setLineSpacing(0f, lineSpace).setIncludePad(false)
                    .build()
                height = staticLayout.height.toFloat()
            }
        } else {
            // The condition groups as (width free and too wide) or too tall.
            while (!struckThrough && textSize > rectF.width() || height > rectF.height()) {
                textScale -= 0.01f
                scaleX = baseTextSize * textScale
                textPaint.textSize = scaleX
                if (!struckThrough) {
                    textSize = TextMeasurer.measureMaxLineWidth(text, textPaint)
                    maxTextWidth = Int.MAX_VALUE.toFloat()
                }
                staticLayout = StaticLayout.Builder.obtain(
                    textBuffer, 0, textBuffer.length, textPaint, textSize.toInt()
                ).setAlignment(alignment).setLineSpacing(0f, lineSpace).setIncludePad(false)
                    .build()
                height = staticLayout.height.toFloat()
            }
        }
        refreshText(true, true)
        updateLampState()
    }

    override fun applyLetterSpacing(spacing: Float, autoFit: Boolean) {
        applyLetterSpacing(spacing, autoFit, false)
    }

    override fun applyLineSpacing(spacing: Float, tris: Boolean) {
        // The shadow is stored relative to the layout height, so its angle and distance are read
        // before the spacing changes and reapplied after the relayout to keep its look.
        val shadowAngle = getShadowAngle()
        val shadowDistance = getShadowDistance()
        lineSpace = spacing
        if (tris) {
            refreshText()
            if (bold) {
                applyShadow(shadowAngle, shadowDistance)
            }
        }
    }

    override fun applyTextAlpha(alpha: Int) {
        setTextAlpha(alpha, false)
    }

    /**
     * Sets the box width directly. A width above the bound raises the bound to the larger of the
     * width and the widest line. With tris, the width then moves 1 px per step until the previous
     * line count returns, stopping at 1 px.
     */
    override fun applyTextWidth(width: Float, tris: Boolean) {
        textSize = width
        val linesCount = staticLayout.lineCount

        if (textSize > maxTextWidth) {
            val lineWidth = getMaxLineWidth()
            val currentWidth = textSize
            maxTextWidth = if (lineWidth > currentWidth) getMaxLineWidth() else currentWidth
        }

        rebuildLayout(false)

        if (tris && linesCount != staticLayout.lineCount) {
            while (staticLayout.lineCount != linesCount && textSize > 1.0f) {
                if (linesCount < staticLayout.lineCount) {
                    textSize += 1.0f
                } else {
                    textSize -= 1.0f
                }

                staticLayout = StaticLayout.Builder.obtain(
                    textBuffer, 0, textBuffer.length, textPaint, max(0, textSize.toInt())
                ).setAlignment(alignment).setLineSpacing(0f, lineSpace).setIncludePad(false)
                    .build()
            }
        }
    }

    fun getTextColor2(): Int {
        return textColor
    }

    fun getTextColorAlpha(): Int {
        return alphaValue
    }

    fun isTextForList(): Boolean {
        return reversed
    }

    fun isLocked(): Boolean {
        return handlesLocked
    }

    fun getStaticLayout(): StaticLayout {
        return staticLayout
    }

    /**
     * Checks for characters in the Unicode Arabic, Arabic Supplement and Arabic Presentation Forms
     * ranges.
     */
    fun containsArabic(text: String): Boolean {
        for (index in text.indices) {
            val ch = text[index]
            if (ch >= '\u0600' && ch < '\u0700' || ch >= '\u0750' && ch < '\u0780' ||
                ch >= '\ufb50' && ch < '\ufc40' || ch >= '\ufe70' && ch < '\ufefd'
            ) {
                return true
            }
        }
        return false
    }

    /**
     * The outline colour goes into layerIndex without a redraw request.
     */
    override fun applyColor(color: Int) {
        layerIndex = color
    }

    /**
     * Border size as a factor of the font size; for example, 0.1 at a 50 px font gives a 5 px
     * outline stroke in drawTextWithShadow.
     */
    override fun applySpacing(size: Float) {
        minTextSize = size
        notifyChange()
    }

    /**
     * keepSize restores the saved width and font size, lays the text out with the current typeface
     * property, and records that layout's lines and size. It then switches to the new font and
     * fits it into the same box. restoreSpacing also brings back the saved line spacing and lets
     * fitTextSize squeeze it. Without keepSize, only the paint typeface changes.
     */
    fun applyTypeface(font: Typeface, keepSize: Boolean, restoreSpacing: Boolean) {
        if (keepSize) {
            textSize = savedTextSize
            maxTextWidth = textSize
            val size = savedScale
            scaleX = size
            if (restoreSpacing) lineSpace = savedAngle
            textScale = size / baseTextSize
            textPaint.textSize = size

            // Measure the layout with the previous typeface, then refit the new one into it
            textPaint.typeface = typeface
            rebuildLayout(true)

            val linesCount = staticLayout.lineCount
            val textWidth = staticLayout.width
            val textHeight = staticLayout.height

            textPaint.typeface = font
            rebuildLayout(true)

            fitTextSize(textWidth, textHeight, linesCount, restoreSpacing)
        } else {
            textPaint.typeface = font
        }

        // Lays out again, centred unless in list mode, and notifies.
        refreshText(true, !reversed)
    }

    override fun centerVertically() {
        val h = textBounds.height()
        // Centres inside the min page height; for example, a 200 px box on 1080 gets top 440.
        val top = (getMinHeight() - h) / 2.0f
        textBounds.top = top
        textBounds.bottom = top + h
        refreshText()
    }

    override fun centerHorizontally() {
        // The layout is rebuilt first so its width is current before it is centred.
        rebuildLayout(false)
        val width = staticLayout.width
        val left = (getMinWidth() - width) / 2.0f
        textBounds.left = left
        textBounds.right = left + width
        refreshText()
    }

    override fun setTypefaceStyle(font: Typeface, fontId: Int) {
        setFontId(fontId)
        // Unlike setTypefaceCustom, this keeps the size and restores the saved line spacing.
        applyTypeface(font, true, true)
    }

    override fun setTypefaceCustom(typeface: Typeface, keepSize: Boolean) {
        applyTypeface(typeface, keepSize, false)
    }

    /**
     * size is a font size in pixels; it becomes a scale relative to the base size.
     */
    fun setTextSizeScaled(size: Float) {
        gestureMoving = false
        applyTextSize(size / baseTextSize, true, false)
        refreshText(true, true)
    }

    override fun onFontSizeChanged(size: Float) {
        setTextSizeScaled(size)
    }

    override fun applyFontSize(size: Float, refresh: Boolean, centered: Boolean, keepWidth: Boolean) {
        // A size equal to the current scaleX changes nothing and saves nothing.
        if (scaleX.compareTo(size) != 0) {
            applyTextSize(size / baseTextSize, true, keepWidth)
            if (refresh) {
                refreshText(true, centered)
            }
            saveState()
        }
    }

    /**
     * Changes the font size to baseTextSize × scale and scales the box width with it, then moves
     * the width 1 px at a time to keep the line count. The bounds, lamp, centre, matrix and
     * handles are then brought up to date, and pageListener is told the new size. With
     * useStoredWidth, only the font changes and the text rewraps in the same width.
     */
    private fun applyTextSize(scale: Float, keepCenter: Boolean = true, useStoredWidth: Boolean = false) {
        val newSize = baseTextSize * scale

        val oldWidth = textBounds.width()
        val oldHeight = textBounds.height()

        if (!useStoredWidth) {
            val lineCount = staticLayout.lineCount
            // The longest line is picked by character count, not by measured width.
            var longestLine = ""

            for (index in 0 until lineCount) {
                val start = staticLayout.getLineStart(index)
                val end = staticLayout.getLineEnd(index)
                val segment = textBuffer.substring(start, end)

                if (segment.length > longestLine.length) longestLine = segment
            }

            val oldMeasuredWidth = TextMeasurer.measureMaxLineWidth(longestLine, textPaint)

            textPaint.textSize = newSize
            val newMeasuredWidth = TextMeasurer.measureMaxLineWidth(longestLine, textPaint)
            // The width scales by how much the longest line grows; for example, 200 px at the old
            // size and 300 px at the new one turn a 400 px box into 600 px.
            textSize = textSize * newMeasuredWidth / oldMeasuredWidth

            var tempLayout = StaticLayout.Builder.obtain(
                textBuffer, 0, textBuffer.length, textPaint, textSize.toInt()
            ).setAlignment(alignment).setLineSpacing(0f, lineSpace).setIncludePad(false).build()

            // Keep the line count of the current layout by adjusting the width
            if (staticLayout.lineCount != tempLayout.lineCount) {
                var candidateWidth = textSize

                if (tempLayout.lineCount > staticLayout.lineCount) {
                    while (tempLayout.lineCount > staticLayout.lineCount) {
                        candidateWidth += 1.0f
                        // Widening stops short of the min page width, and the candidate is kept
                        // only if the loop ended below it.
                        if (candidateWidth >= getMinWidth()) break
                        tempLayout = StaticLayout.Builder.obtain(
                            textBuffer, 0, textBuffer.length, textPaint, candidateWidth.toInt()
                        ).setAlignment(alignment).setLineSpacing(0f, lineSpace)
                            .setIncludePad(false).build()
                    }
                    if (candidateWidth < getMinWidth()) textSize = candidateWidth
                } else if (tempLayout.lineCount < staticLayout.lineCount) {
                    while (tempLayout.lineCount < staticLayout.lineCount) {
                        candidateWidth -= 1.0f
                        // Narrowing stops at zero width, and only a positive candidate is kept.
                        if (candidateWidth == 0f) break
                        tempLayout = StaticLayout.Builder.obtain(
                            textBuffer, 0, textBuffer.length, textPaint, candidateWidth.toInt()
                        ).setAlignment(alignment).setLineSpacing(0f, lineSpace)
                            .setIncludePad(false).build()
                    }

                    if (candidateWidth > 0f) {
                        textSize = candidateWidth
                    }
                }
            }
            // With a free width, the bound follows the new width so later relayouts keep it.
            if (struckThrough.not()) maxTextWidth = textSize
        } else {
            textPaint.textSize = newSize
        }

        scaleX = newSize
        textScale = scale
        rebuildLayout(false)

        if (keepCenter) {
            // Moves the box by half the size change so its centre stays put; in RTL the x shift is
            // negated.
            val deltaWidth = (oldWidth - textBounds.width()) / 2f
            val deltaHeight = (oldHeight - textBounds.height()) / 2f
            val offsetX = if (isRtl) -deltaWidth else deltaWidth
            textBounds.offset(offsetX, deltaHeight)
        }

        updateLampPosition()
        updateLampState()
        updateCenter()
        updateBoundsAndMatrix()
        updateHandlePositions()
        pageListener?.onValueChanged(newSize)
    }

    /**
     * Moves the box so its padded frame lines up with an edge or centre of rectF. For the edge
     * cases, dx and dy are the padding, or half of DEFAULT_PADDING across in list mode. The
     * layerTransform and textRect terms correct for the rotated extent and cancel out at angle 0.
     * For example, with padding 10 and rectF.top 100, TOP_TO_TOP puts the text top at 110. The
     * centre cases ignore padding and rotation.
     */
    fun alignTo(rectF: RectF, alignType: AlignType) {
        val childWidth = textBounds.width()
        val childHeight = textBounds.height()

        val dx = if (!isTextForList()) (textRect.width() - textBounds.width()) / 2f else {
            DEFAULT_PADDING.toFloat() / 2.0f
        }
        val dy = (textRect.height() - textBounds.height()) / 2f

        var deltaLeft: Float? = null
        var deltaTop: Float? = null

        when (alignType) {
            AlignType.TOP_TO_TOP -> deltaTop = rectF.top + dy - layerTransform.minY + textRect.top
            AlignType.TOP_TO_BOTTOM -> deltaTop = rectF.bottom + dy - layerTransform.minY + textRect.top
            AlignType.BOTTOM_TO_BOTTOM -> deltaTop =
                rectF.bottom - childHeight - dy + layerTransform.minY - textRect.top
            AlignType.BOTTOM_TO_TOP -> deltaTop = rectF.top - childHeight - dy + layerTransform.minY - textRect.top
            AlignType.RIGHT_TO_RIGHT -> deltaLeft = rectF.right - childWidth - dx + layerTransform.minX - textRect.left
            AlignType.RIGHT_TO_LEFT -> deltaLeft = rectF.left - childWidth - dx + layerTransform.minX - textRect.left
            AlignType.LEFT_TO_LEFT -> deltaLeft = rectF.left + dx - layerTransform.minX + textRect.left
            AlignType.LEFT_TO_RIGHT -> deltaLeft = rectF.right + dx - layerTransform.minX + textRect.left
            AlignType.VERTICAL_CENTER -> deltaTop = rectF.centerY() - childHeight / 2f
            AlignType.HORIZONTAL_CENTER -> deltaLeft = rectF.centerX() - childWidth / 2f
        }

        deltaLeft?.let {
            textBounds.left = it
            textBounds.right = it + childWidth
        }
        deltaTop?.let {
            textBounds.top = it
            textBounds.bottom = it + childHeight
        }
        updateBoundsAndMatrix()
        refreshText()
    }

    /**
     * Lowers lineSpace in steps of 0.01 until the wrapped text fits maxHeight, but never below
     * 0.3. Single-line or empty text returns at once.
     */
    private fun shrinkLineSpacing(layout: StaticLayout, maxHeight: Int) {
        var targetLayout: Layout = layout
        if (layout.lineCount <= 1 || layout.text.toString().isEmpty()) return
        while (targetLayout.height > maxHeight) {
            if (lineSpace - 0.01f < 0.3f) return
            lineSpace -= 0.01f
            targetLayout = StaticLayout.Builder.obtain(
                text, 0, text.length, textPaint, layout.width
            ).setLineSpacing(0f, lineSpace).setIncludePad(false).build()
        }
    }

    /**
     * Starting state for a first text: default font size, spacing 1, letter spacing 0, and a width
     * of 80% of the min page width centred on the page. Its height comes from whatever layout
     * exists before the new text is laid out.
     */
    private fun initTextBounds() {
        lineSpace = 1.0f
        baselineOffset = 0.0f
        val fontSize = StyleText.getDefaultFontSize()
        scaleX = fontSize
        textScale = fontSize / baseTextSize
        textPaint.textSize = fontSize
        textPaint.letterSpacing = baselineOffset
        textSize = getMinWidth() * 0.8f
        maxTextWidth = textSize

        val centerX = getMinWidth() / 2f
        val centerY = getMinHeight() / 2f
        val left = centerX - textSize / 2f
        val top = centerY - staticLayout.height / 2f
        val right = centerX + textSize / 2f
        val bottom = centerY + staticLayout.height / 2f
        textBounds.set(left, top, right, bottom)
        initialized = true
    }

    /**
     * Fills the padded rectangle with bgPaint unless the shape type is NONE.
     */
    private fun drawSelectionRect(canvas: Canvas) {
        if (shapeType != DrawFigureBgHelper.ShapeType.NONE) canvas.drawRect(textRect, bgPaint)
    }

    /**
     * The lamp is drawn only while a shadow is on, centred on touchPoint.
     */
    private fun drawLamp(canvas: Canvas) {
        if (bold) {
            canvas.drawBitmap(
                lampBitmap,
                touchPoint.x - lampBitmap.width / 2f,
                touchPoint.y - lampBitmap.height / 2f,
                lampPaint
            )
        }
    }

    /**
     * Draws the fill with an outline and an optional shadow. The outline uses a stroke copy of the
     * layout paint and a second layout with the same wrap width. The shadow is set on the layout
     * paint, so it applies to the fill drawn last.
     */
    private fun drawTextWithShadow(canvas: Canvas, width: Float) {
        val layoutPaint = staticLayout.paint
        val outlinePaint = TextPaint(layoutPaint)
        outlinePaint.isAntiAlias = true
        outlinePaint.style = Paint.Style.STROKE
        outlinePaint.strokeJoin = Paint.Join.ROUND

        if (minTextSize > 0f) {
            // Stroke width is font size × border size; a border size of 0 leaves a zero stroke.
            outlinePaint.strokeWidth = layoutPaint.textSize * minTextSize
            outlinePaint.color = layerIndex
        } else {
            outlinePaint.strokeWidth = 0f
        }
        val strokeLayout = StaticLayout.Builder.obtain(
            textBuffer,
            0,
            textBuffer.length,
            outlinePaint,
            staticLayout.ellipsizedWidth
        ).setAlignment(alignment)
            .setLineSpacing(0f, lineSpace)
            .setIncludePad(false).build()
        if (bold) {
            // Blur is shadowRadius / 100 × 0.1 × font size, at least 2 px; for example, radius 50
            // at a 60 px font gives 3 px. The offsets come back from the stored fractions of the
            // layout size.
            layoutPaint.setShadowLayer(
                max(shadowRadius / 100f * 0.1f * layoutPaint.textSize, 2f),
                letterSpacing * staticLayout.width,
                lineSpacing * staticLayout.height,
                (shadowColor and 0x00FFFFFF) or (shadowOpacity shl 24)
            )
        }
        canvas.translate(width, width)

        val bounds = Rect()
        layoutPaint.getTextBounds(
            staticLayout.text.toString(), 0, staticLayout.text.length, bounds
        )
        // Lift the text by the part of the glyphs that hangs below the last line's descent
        val dh =
            max(bounds.bottom - staticLayout.getLineDescent(staticLayout.lineCount - 1), 0)
                .toFloat()
        staticLayout.getLineBounds(0, bounds)
        canvas.translate(0f, -dh)
        // The outline and effects go into an offscreen layer that restore composites, before the
        // plain fill is drawn over them.
        canvas.saveLayer(null, null)

        TextRenderer.drawLayerWithEffects(
            canvas, staticLayout, strokeLayout, width.toInt(), false, null, null, false, bold
        )
        canvas.restore()

        staticLayout.draw(canvas)
        // Undoes the lift so the caller's canvas state matches the translations it made.
        canvas.translate(0f, dh)
    }

    private fun updateLampHit(event: MotionEvent) {
        // A lamp drag starts only when the shadow is on, the lamp is shown and the touch lands on
        // it.
        lampDragActive = bold && italic && isTouchingLamp(event)
    }

    /**
     * The lamp sits opposite the shadow from the box centre, rotated with the layer. For example,
     * a 10 px shadow to the right puts the lamp 10 px left of the centre before rotation.
     */
    private fun updateLampPosition() {
        val position = floatArrayOf(
            textBounds.centerX() - letterSpacing * staticLayout.width / 0.1f,
            textBounds.centerY() - lineSpacing * staticLayout.height / 0.1f
        )
        touchPoint = rotatePoint(PointF(position[0], position[1]), angle)
    }

    fun updateLampOffset() {
        val position = floatArrayOf(
            textBounds.centerX() - letterSpacing * staticLayout.width / 0.1f,
            textBounds.centerY() - lineSpacing * staticLayout.height / 0.1f
        )
        touchPoint = rotatePoint(PointF(position[0], position[1]), angle)
    }

    /**
     * Returns the height of the bottom panel view, or, when it is absent, baseTextSize times the
     * line count capped at 2. The context must be an Activity or the cast throws.
     */
    private fun getTopBarHeight(): Int {
        val activity = context as Activity
        val view: View? = activity.findViewById(R.id.bottom_panel)
        val fallbackHeight = baseTextSize * (if (staticLayout.lineCount <= 2) staticLayout.lineCount else 2)
        return view?.height ?: fallbackHeight.toInt()
    }

    /**
     * getPoints holds the corners as x,y pairs: 0-1 top-left, 2-3 top-right, 4-5 bottom-right and
     * 6-7 bottom-left. Each touch area reaches 2 × handleSize outward and handleSize / 2 (integer
     * division) inward. For example, with handleSize 20, top-left spans from (x−40, y−40) to
     * (x+10, y+10).
     */
    private fun updateHandlePositions() {
        topLeftHandleRect.set(
            layerTransform.getPoints()[0] - handleSize * 2f,
            layerTransform.getPoints()[1] - handleSize * 2f,
            layerTransform.getPoints()[0] + handleSize / 2,
            layerTransform.getPoints()[1] + handleSize / 2
        )
        topRightHandleRect.set(
            layerTransform.getPoints()[2] - handleSize / 2,
            layerTransform.getPoints()[3] - handleSize * 2f,
            layerTransform.getPoints()[2] + handleSize * 2f,
            layerTransform.getPoints()[3] + handleSize / 2
        )
        bottomLeftHandleRect.set(
            layerTransform.getPoints()[6] - handleSize * 2f,
            layerTransform.getPoints()[7] - handleSize / 2,
            layerTransform.getPoints()[6] + handleSize / 2,
            layerTransform.getPoints()[7] + handleSize * 2f
        )
        bottomRightHandleRect.set(
            layerTransform.getPoints()[4] - handleSize / 2,
            layerTransform.getPoints()[5] - handleSize / 2,
            layerTransform.getPoints()[4] + handleSize * 2f,
            layerTransform.getPoints()[5] + handleSize * 2f
        )
    }

    /**
     * textRect is textBounds grown by DEFAULT_PADDING on each side, and layerTransform follows it
     * with the current angle.
     */
    private fun updateBoundsAndMatrix() {
        textRect.set(textBounds)
        textRect.inset(-DEFAULT_PADDING.toFloat(), -DEFAULT_PADDING.toFloat())
        layerTransform.setRect(textRect.left, textRect.top, textRect.right, textRect.bottom)
        layerTransform.setPivot(textRect.centerX(), textRect.centerY())
        layerTransform.rotate(angle)
        if (AppCore.isDebugEnabled()) {
            // The debug rectangle is taken from the layout and moved to the box position.
            layoutBounds.set(LayoutUtils.getTextBounds(staticLayout))
            layoutBounds.offset(textBounds.left, textBounds.top)
        }
    }

    /**
     * Maps the touch x into the layer's unrotated frame, mirrored around the centre in RTL so that
     * dragging outward widens the box either way. The transform is done on a copy that is
     * recycled, leaving the original event unchanged.
     */
    private fun toRotatedX(event: MotionEvent): Float {
        matrix.reset()
        matrix.postRotate(-angle, centerX, centerY)
        if (isRtl) matrix.postScale(-1f, 1f, centerX, centerY)
        val copy = MotionEvent.obtainNoHistory(event)
        copy.transform(matrix)
        val localX = copy.x
        copy.recycle()
        return localX
    }

    /**
     * Sets the box from the text. A free width is min(bound, widest line). When editing, or when
     * centring outside a size drag, the box grows around its centre both ways; for example, centre
     * 500 and width 200 give 400 to 600. Otherwise one edge stays fixed: left in LTR, right in
     * RTL. In that case the bottom follows the new height, except in list mode.
     */
    private fun updateLayoutBounds(text: String, isText: Boolean) {
        if (!struckThrough) {
            textSize = min(maxTextWidth, TextMeasurer.measureMaxLineWidth(text, textPaint))
        }
        if (selected || (isText && !sizeChanging)) {
            val centerX = textBounds.centerX()
            textBounds.left = centerX - textSize / 2
            textBounds.right = centerX + textSize / 2
        } else {
            if (isRtl) textBounds.left = textBounds.right - textSize
            else textBounds.right = textBounds.left + textSize
        }

        // The wrap width is floored at 0 because a negative width would be rejected by the
        // builder.
        staticLayout = StaticLayout.Builder.obtain(
            text, 0, text.length, textPaint, max(0, textSize.toInt())
        ).setAlignment(alignment).setLineSpacing(0f, lineSpace).setIncludePad(false).build()

        val layout = staticLayout
        if (selected || (isText && !sizeChanging)) {
            val centerY = textBounds.centerY()
            textBounds.top = centerY - staticLayout.height / 2
            textBounds.bottom = centerY + staticLayout.height / 2
        } else if (!reversed) {
            textBounds.bottom = textBounds.top + layout.height
        }
    }

    private fun rebuildLayout(isText: Boolean = false) {
        val text = textBuffer.toString()
        updateLayoutBounds(text, isText)
    }

    /**
     * centered is passed through as isText, choosing centred growth. A shadow kept while the
     * layout was empty is applied here once the layout has a size.
     */
    fun refreshText(notify: Boolean = true, centered: Boolean = false) {
        rebuildLayout(centered)
        if (bold && rubyTextB != 0f && staticLayout.width != 0 && staticLayout.height != 0) {
            applyShadow(rubyTextA, rubyTextB)
        }
        updateCenter()
        updateBoundsAndMatrix()
        updateHandlePositions()
        if (notify) {
            notifyChange()
        }
    }

    /**
     * The width handle is top-right in LTR and top-left in RTL.
     */
    private fun isTouchingTopHandle(event: MotionEvent): Boolean {
        return if (isRtl) topLeftHandleRect.contains(event.x, event.y)
        else topRightHandleRect.contains(event.x, event.y)
    }

    /**
     * The rotate handle is bottom-left in LTR and bottom-right in RTL.
     */
    private fun isTouchingBottomHandle(event: MotionEvent): Boolean {
        return if (isRtl) bottomRightHandleRect.contains(event.x, event.y)
        else bottomLeftHandleRect.contains(event.x, event.y)
    }

    /**
     * The scale handles are the diagonal pair that the width and rotate handles leave free.
     */
    private fun isTouchingResizeHandle(event: MotionEvent): Boolean {
        return if (isRtl) {
            topRightHandleRect.contains(event.x, event.y) || bottomLeftHandleRect.contains(
                event.x, event.y
            )
        } else topLeftHandleRect.contains(event.x, event.y) || bottomRightHandleRect.contains(
            event.x, event.y
        )
    }

    private fun isMoveGesture(event: MotionEvent): Boolean {
        // Needs a MOVE batch with at least two historical samples, and counts as movement when the
        // first and last differ by 2 px or more on either axis.
        if (event.action != MotionEvent.ACTION_MOVE || event.historySize < 2) return false
        val deltaX = abs(event.getHistoricalX(0) - event.getHistoricalX(event.historySize - 1))
        val deltaY = abs(event.getHistoricalY(0) - event.getHistoricalY(event.historySize - 1))
        return deltaX >= 2f || deltaY >= 2f
    }

    private fun isTouchingAnyHandle(event: MotionEvent): Boolean {
        return topLeftHandleRect.contains(event.x, event.y) || topRightHandleRect.contains(
            event.x, event.y
        ) || bottomLeftHandleRect.contains(event.x, event.y) || bottomRightHandleRect.contains(
            event.x, event.y
        )
    }

    private fun isTouchingLamp(event: MotionEvent): Boolean {
        // The hit area is a square as wide as the lamp bitmap, centred on touchPoint, with its
        // edges excluded.
        return (touchPoint.x - lampHalfWidth < event.x && event.x < touchPoint.x + lampHalfWidth) && (touchPoint.y - lampHalfWidth < event.y && event.y < touchPoint.y + lampHalfWidth)
    }

    /**
     * Clears the page margin, then works out how far the text bottom on screen, plus the toolbar,
     * goes past the height left above the keyboard. When it goes past and either force is set or
     * the text ends inside the page, the page gets a negative top margin of that overflow plus
     * bottomMargin.
     */
    private fun adjustLayoutMargins(force: Boolean = false) {
        if (pageLayout?.selected !is PosterTextLayer) return
        pageLayout?.removeTopMargin()
        val targetHeight = pendingDelay - getTopBarHeight()
        // Text bottom in screen pixels: the rotated bottom plus offsetY, scaled by the page's
        // scaleX.
        val offsetPx = ((layerTransform.maxY + offsetY) * (pageLayout?.scaleX ?: 1f)).toInt()
        val toolbar =
            (context as Activity).findViewById<Toolbar>(R.id.toolbar)
        val toolbarHeight = toolbar?.height ?: 0
        val bottomY = layerTransform.maxY + bottomMargin
        val isBelow = bottomY < (pageLayout?.height ?: 0)
        val totalHeight = offsetPx + toolbarHeight

        // Shift the page up so the edited text stays above the keyboard
        if (totalHeight > targetHeight && (force || isBelow)) {
            // For example, 800 px available, a 700 px bottom and a 150 px toolbar give 850, so the
            // page moves up by 50 plus bottomMargin.
            var adjustedHeight = totalHeight - targetHeight
            // When the text reaches past the page bottom, the shift is reduced by how far it
            // sticks out, and the top bar height is recorded.
            if (!isBelow) {
                adjustedHeight -= (layerTransform.maxY - (pageLayout?.height ?: 0)).toInt()
                toolbarOffset = getTopBarHeight()
            } else {
                toolbarOffset = 0
            }
            val layoutParams = pageLayout?.layoutParams as? ConstraintLayout.LayoutParams
            layoutParams?.setMargins(
                0, -(adjustedHeight + bottomMargin), 0, 0
            )
            pageLayout?.requestLayout()
        }
    }

    /**
     * Fixes the width (struckThrough) so relayouts keep the dragged width, marks the drag, and
     * records the line count for finishRotation.
     */
    private fun startWidthResize(event: MotionEvent) {
        lastLineCount = staticLayout.lineCount
        struckThrough = true
        sizeChanging = true
        widthResizeActive = true
        dragStartX = toRotatedX(event)
        GridPainter.showGrid()
    }

    /**
     * Adds the x movement in the layer's own frame to the width, kept between one "W" and the
     * widest line. For example, 300 px dragged by 20 becomes 320, or 310 if the widest line is
     * 310.
     */
    private fun updateWidthResize(event: MotionEvent) {
        gestureMoving = false
        val currentX = toRotatedX(event)
        val delta = currentX - dragStartX
        textSize += delta
        val minWidth = textPaint.measureText("W")
        textSize = max(textSize, minWidth)
        val lineWidth = TextMeasurer.measureMaxLineWidth(textBuffer, textPaint)
        textSize = min(textSize, lineWidth)
        dragStartX = currentX
        rebuildLayout()
        updateBoundsAndMatrix()
        updateHandlePositions()
        notifyChange()
    }

    /**
     * Ends a width drag. During the drag the rotation centre was not updated, so the box centre is
     * mapped through the current rotation and the box is moved there, keeping the text where it
     * appeared on screen. It then clears the drag flags, relays out, and reports a changed line
     * count once.
     */
    private fun finishRotation() {
        matrix.reset()
        matrix.setRotate(
            angle,
            centerX,
            centerY
        )
        val center = floatArrayOf(textBounds.centerX(), textBounds.centerY())
        matrix.mapPoints(center)
        val centerXValue = center[0]
        val centerYValue = center[1]
        textBounds.set(
            centerXValue - textBounds.width() / 2f,
            centerYValue - textBounds.height() / 2f,
            centerXValue + textBounds.width() / 2f,
            centerYValue + textBounds.height() / 2f
        )
        widthResizeActive = false
        sizeChanging = false
        refreshText()
        if (lastLineCount != staticLayout.lineCount) {
            lineCountListener?.onLineCountChanged()
            lastLineCount = staticLayout.lineCount
        }
    }

    private fun startRotate(event: MotionEvent) {
        rotateActive = true
        startRotation = angle
        gestureStartX = event.x
        gestureStartY = event.y
    }

    /**
     * The detector gives the angle between centre→start and centre→current, and that angle is
     * subtracted from startRotation.
     */
    private fun updateRotate(event: MotionEvent) {
        gestureMoving = false
        val currentAngle = rotationDetector.getAngle(
            textBounds.centerX(),
            textBounds.centerY(),
            gestureStartX,
            gestureStartY,
            textBounds.centerX(),
            textBounds.centerY(),
            event.x,
            event.y
        )

        val delta = -(currentAngle - startRotation)
        applyAngle(delta, true)
        lastRotation = angle
    }

    private fun startScale(event: MotionEvent) {
        scaleActive = true
        startScale = textScale
        gestureStartX = event.x
        gestureStartY = event.y
    }

    /**
     * The scale ratio is the current finger distance from the box centre over the distance of the
     * down point; for example, 100 px then 150 px gives startScale × 1.5.
     */
    private fun updateScale(event: MotionEvent) {
        gestureMoving = false
        val startDistance = Math.sqrt(
            Math.pow((dragStartX - textBounds.centerX()).toDouble(), 2.0) +
                Math.pow((dragStartY - textBounds.centerY()).toDouble(), 2.0)
        ).toFloat()
        val currentDistance = Math.sqrt(
            Math.pow((event.x - textBounds.centerX()).toDouble(), 2.0) +
                Math.pow((event.y - textBounds.centerY()).toDouble(), 2.0)
        ).toFloat()
        applyScaleRatio(startDistance, currentDistance)
    }

    /**
     * The lamp follows the finger, and the shadow offsets are derived again from its new place.
     */
    private fun moveLamp(event: MotionEvent) {
        touchPoint.x = event.x
        touchPoint.y = event.y
        updateLampState()
    }

    private fun startSecondPointer(event: MotionEvent) {
        // Only a second finger starts a pinch; a third is ignored.
        if (event.pointerCount == 2) {
            secondPointerIndex = event.actionIndex
            secondPointerStartX = event.getX(secondPointerIndex)
            secondPointerStartY = event.getY(secondPointerIndex)
            pinchActive = true
            startScale = textScale
        }
    }

    /**
     * Keeps dragging without a jump after one of two fingers lifts. If the second lifts, the drag
     * continues from the primary pointer (or index 0). If the primary lifts, the second pointer
     * takes over.
     */
    private fun endSecondPointer(event: MotionEvent) {
        if (event.pointerCount == 2) {
            pinchActive = false
            val endedIndex = event.actionIndex
            if (endedIndex == secondPointerIndex) {
                val primaryIndex =
                    if (activePointerIndex > -1 && activePointerIndex < event.pointerCount) activePointerIndex else 0
                dragStartX = event.getX(primaryIndex)
                dragStartY = event.getY(primaryIndex)
            } else {
                activePointerIndex = secondPointerIndex
                dragStartX = event.getX(secondPointerIndex)
                dragStartY = event.getY(secondPointerIndex)
            }
        }
    }

    /**
     * A width drag is committed before state is saved. widthResizeActive is cleared only by
     * finishRotation.
     */
    private fun endGesture() {
        if (sizeChanging) finishRotation()
        saveState()
        GridPainter.hideGrid()
        scaleActive = false
        rotateActive = false
        longPressPending = false
        gestureMoving = false
        pinchActive = false
        lampDragActive = false
    }

    private fun updatePinch(event: MotionEvent) {
        // Returns unless both indices are distinct and inside the event's pointer range.
        if (activePointerIndex == secondPointerIndex || activePointerIndex <= -1 || activePointerIndex >= event.pointerCount || secondPointerIndex <= -1 || secondPointerIndex >= event.pointerCount) return
        val startDistance = Math.sqrt(
            Math.pow((dragStartX - secondPointerStartX).toDouble(), 2.0) +
                Math.pow((dragStartY - secondPointerStartY).toDouble(), 2.0)
        ).toFloat()
        val currentDistance = Math.sqrt(
            Math.pow((event.getX(activePointerIndex) - event.getX(secondPointerIndex)).toDouble(), 2.0) +
                Math.pow((event.getY(activePointerIndex) - event.getY(secondPointerIndex)).toDouble(), 2.0)
        ).toFloat()
        // For example, a start spread of 200 px and 300 px now gives startScale × 1.5.
        applyScaleRatio(startDistance, currentDistance)
    }

    private fun resetLamp() {
        // (-1, -1) marks the lamp as unplaced, which resetLampToTop and applyCookie check.
        touchPoint.set(-1f, -1f)
    }

    /**
     * Rotates around the box centre using the shared matrix, which is reset first so earlier uses
     * don't add up.
     */
    private fun rotatePoint(oldPoint: PointF, rotateAngle: Float): PointF {
        val newPoint = PointF()
        val point = floatArrayOf(oldPoint.x, oldPoint.y)
        matrix.reset()
        matrix.preRotate(
            rotateAngle,
            textBounds.centerX(),
            textBounds.centerY()
        )
        matrix.mapPoints(point)
        newPoint.x = point[0]
        newPoint.y = point[1]
        return newPoint
    }

    /**
     * Clamps startScale × distance ratio between MIN_TEXT_SIZE / base and (MIN_TEXT_SIZE +
     * MAX_TEXT_SIZE) / base, then resizes around the centre.
     */
    private fun applyScaleRatio(startDistance: Float, currentDistance: Float) {
        val minRatio = MIN_TEXT_SIZE / baseTextSize
        val maxRatio = (MIN_TEXT_SIZE + MAX_TEXT_SIZE) / baseTextSize
        val ratio = min(max(minRatio, startScale * (currentDistance / startDistance)), maxRatio)
        applyTextSize(ratio, true, false)
    }

    fun onScaleFromTouch(startDistance: Float, currentDistance: Float) {
        gestureMoving = false
        applyScaleRatio(startDistance, currentDistance)
    }

    fun applyBackgroundColor(color: Int, notify: Boolean) {
        backgroundColor = color
        bgPaint.color = color
        // Paint.setColor also replaces the alpha, so the stored background alpha is set again
        // after it.
        bgPaint.alpha = bgAlpha
        if (notify) {
            notifyChange()
        }
    }

    fun applyBackgroundAlpha(alpha: Int, notify: Boolean) {
        bgAlpha = alpha
        bgPaint.alpha = alpha
        if (notify) {
            notifyChange()
        }
    }

    fun setShapeType(type: DrawFigureBgHelper.ShapeType, notify: Boolean) {
        // Observers are notified only when the type actually changes.
        if (shapeType != type) {
            shapeType = type
            if (notify) {
                notifyChange()
            }
        }
    }

    fun setTextColor(color: Int, notify: Boolean) {
        textColor = color
        textPaint.color = color
        // As with the background, the stored text alpha is set again after setColor.
        textPaint.alpha = alphaValue
        if (notify) notifyChange()
    }

    override fun setTextAlpha(alpha: Int, notify: Boolean) {
        alphaValue = alpha
        textPaint.alpha = alpha
        if (notify) notifyChange()
    }

    /**
     * Turns the shadow on from an angle in degrees and a distance in percent of the width of "T".
     * For example, "T" 20 px and distance 50 give a 10 px offset, and angle 0 gives dx −10 and dy
     * 0. These are stored as offset × 0.1 / layout width or height.
     */
    fun applyShadow(angle: Float, distance: Float) {
        bold = true
        val offset = staticLayout.paint.measureText("T").toDouble() * (distance / 100f)
        val angleDegrees = angle.toDouble()
        val dx = -(Math.cos(Math.toRadians(angleDegrees)) * offset).toFloat()
        val dy = (offset * Math.sin(Math.toRadians(angleDegrees))).toFloat()
        // An unmeasured layout would divide by zero, so the angle and distance wait in rubyTextA
        // and rubyTextB for refreshText.
        if (staticLayout.width != 0 && staticLayout.height != 0) {
            letterSpacing = dx * 0.1f / staticLayout.width
            lineSpacing = dy * 0.1f / staticLayout.height
            rubyTextA = 0f
            rubyTextB = 0f
            updateLampOffset()
            notifyChange()
        } else {
            // Layout not measured yet: keep the values to apply later
            rubyTextA = angle
            rubyTextB = distance
        }
    }

    /**
     * Clears the lamp, offsets and radius, and sets full opacity for the next shadow.
     */
    fun resetShadow() {
        resetLamp()
        bold = false
        letterSpacing = 0f
        lineSpacing = 0f
        shadowRadius = 0
        rubyTextA = 0f
        rubyTextB = 0f
        shadowOpacity = 255
    }

    /**
     * Takes the lamp position back into the unrotated frame and stores the shadow offset as its
     * distance from the centre. For example, centre x 500, lamp x 480 and width 200 give
     * letterSpacing 20 × 0.1 / 200 = 0.01. With the shadow off, everything is cleared instead.
     */
    fun updateLampState() {
        if (bold) {
            if (touchPoint.x == -1f && touchPoint.y == -1f) {
                resetLampToTop()
            }
            val rotated = rotatePoint(touchPoint, -angle)
            val point = floatArrayOf(rotated.x, rotated.y)
            letterSpacing = (textBounds.centerX() - point[0]) * 0.1f / staticLayout.width
            lineSpacing = (textBounds.centerY() - point[1]) * 0.1f / staticLayout.height
        } else {
            resetShadow()
        }
    }

    /**
     * Placing the lamp one bitmap height above the centre makes the shadow fall straight down by
     * that height.
     */
    fun resetLampToTop() {
        touchPoint.x = textBounds.centerX()
        touchPoint.y = textBounds.centerY() - lampBitmap.height
        updateLampState()
    }

    override fun saveState() {
        super.saveState()
        savedText = textBuffer.toString()
        lastText = LayoutUtils.getLayoutText(staticLayout)
    }

    /**
     * Moves the box by (dx, dy) and brings the lamp, centre, frame and handles along.
     */
    override fun onSizeChanged(dx: Float, dy: Float) {
        textBounds.offset(dx, dy)
        updateLampPosition()
        updateLampState()
        updateCenter()
        updateBoundsAndMatrix()
        updateHandlePositions()
    }

    override fun onScaleChanged(startDistance: Float, currentDistance: Float) {
        onScaleFromTouch(startDistance, currentDistance)
    }

    /**
     * Starts a scale from this touch, the same as startScale.
     */
    override fun onTouchDown(event: MotionEvent) {
        scaleActive = true
        startScale = textScale
        gestureStartX = event.x
        gestureStartY = event.y
    }

    override fun onTouchMove(event: MotionEvent) {
        // Moves the box and the lamp by the delta since the last event.
        textBounds.offset(-dragStartX + event.x, -dragStartY + event.y)
        touchPoint.x += -dragStartX + event.x
        touchPoint.y += -dragStartY + event.y
        dragStartX = event.x
        dragStartY = event.y
        if (!sizeChanging) {
            updateCenter()
        }
        updateBoundsAndMatrix()
        updateHandlePositions()
        updateLampState()
    }

    override fun onTouchUp(event: MotionEvent) {
        activePointerIndex = event.actionIndex
        dragStartX = event.getX(activePointerIndex)
        dragStartY = event.getY(activePointerIndex)
    }

    /**
     * Moves the box to (left, top) with its size unchanged.
     */
    override fun onTransformChanged(left: Float, top: Float, notify: Boolean) {
        textBounds.set(left, top, textBounds.width() + left, textBounds.height() + top)
        refreshText(notify)
        updateLampState()
    }

    /**
     * Restores the saved font size, and with useSavedWidth the saved width, then lays out
     * savedText to measure the box. It then rewrites textBuffer in the chosen case. The third case
     * uppercases only index 0 and lowercases every other letter, so "hELLO wORLD" becomes "Hello
     * world" and " abc" stays " abc". A null target moves to the next state after caseState2. With
     * useSavedWidth, the new text is refitted into the measured box.
     */
    override fun changeCase(targetState: BaseTextComponent.CaseState?, useSavedWidth: Boolean): BaseTextComponent.CaseState {
        if (useSavedWidth) {
            textSize = savedTextSize
            maxTextWidth = textSize
        }
        val size = savedScale
        scaleX = size
        textScale = size / baseTextSize
        textPaint.textSize = size

        updateLayoutBounds(savedText, true)

        val linesBefore = staticLayout.lineCount
        val widthBefore = staticLayout.width
        val heightBefore = staticLayout.height
        val content = textBuffer.toString()
        val nextCase = targetState ?: caseState2.nextCaseState()

        when (nextCase) {
            BaseTextComponent.CaseState.ALL_BIG -> {
                textBuffer.replace(0, textBuffer.length, content.uppercase(Locale.ROOT))
            }

            BaseTextComponent.CaseState.ALL_SMALL -> {
                textBuffer.replace(0, textBuffer.length, content.lowercase(Locale.ROOT))
            }

            else -> {
                val formattedText = StringBuilder()
                content.forEachIndexed { index, character ->
                    if (character.isLetter()) {
                        formattedText.append(
                            if (index == 0) character.uppercaseChar()
                            else character.lowercaseChar()
                        )
                    } else {
                        formattedText.append(character)
                    }
                }

                textBuffer.replace(0, textBuffer.length, formattedText.toString())
            }
        }
        rebuildLayout(true)

        if (useSavedWidth) {
            fitTextSize(widthBefore, heightBefore, linesBefore, false)
        }

        refreshText(true, true)
        return nextCase
    }

    override fun startScaleGesture() {
        startScale = textScale
    }

    fun setUserText(userText: String, centered: Boolean) {
        // Text arriving in an empty layer gets the default centred box first.
        if (userText.isNotEmpty() && textBuffer.isEmpty()) initTextBounds()

        textBuffer.replace(0, textBuffer.length, userText)
        refreshText(true, centered)
    }

    override fun applyAlignment(alignment: Layout.Alignment, tris: Boolean) {
        // Without tris, only the alignment is stored until the next relayout.
        this.alignment = alignment
        if (tris) {
            rebuildLayout()
            notifyChange()
        }
    }

    override fun applyRotation(rotation: Float) {
        applyAngle(rotation, true)
    }

    override fun applyAngle(rotation: Float, notify: Boolean) {
        // With notify false, only the angle is stored; the frame and handles catch up on the next
        // refresh.
        angle = rotation
        if (notify) {
            updateBoundsAndMatrix()
            updateHandlePositions()
            notifyChange()
        }
    }

    /**
     * Rebuilds the layer from a plain white centred style with the given text, font and size. It
     * keeps the current text colour and alpha and removes the background shape.
     */
    override fun resetToText(text: String, font: Int, size: Float) {
        val style = StyleText.createBasic(
            text, "", font, size, "#ffffff", "center",
            0.0f, 0.0f, getMaxWidth(), getMaxHeight(), Int.MAX_VALUE, 0
        )
        val cookie = PosterTextLayer.createTextCookie(style, getMinWidth(), getMinHeight(), getMaxWidth(), getMaxHeight())
        cookie.textColor = textColor
        cookie.textColorAlpha = alphaValue
        cookie.shapeType = DrawFigureBgHelper.ShapeType.NONE.ordinal
        applyCookie(cookie, false)
    }

    override fun shouldHandleTouch(event: MotionEvent): Boolean {
        // Updates the geometry first so the hit test matches the current box. Handles count only
        // while the frame is shown, and the lamp only while it is visible.
        updateBoundsAndMatrix()
        updateHandlePositions()
        val x = event.x
        val y = event.y
        return mirrored && isTouchingAnyHandle(event) || layerTransform.contains(x, y) || italic && isTouchingLamp(event)
    }

    /**
     * The lamp is tested only with a single pointer and takes priority over everything else.
     * Handles start their gestures only outside editing and while enabled; otherwise a down just
     * records the drag start.
     */
    fun handleTouchDown(event: MotionEvent, handleGestures: Boolean = true) {
        activePointerIndex = event.actionIndex
        dragStartX = event.getX(activePointerIndex)
        dragStartY = event.getY(activePointerIndex)
        if (event.pointerCount == 1) {
            updateLampHit(event)
        }
        if (lampDragActive) return
        if (!selected && enabled && handleGestures) {
            if (isTouchingTopHandle(event)) {
                startWidthResize(event)
            } else if (isTouchingResizeHandle(event)) {
                startScale(event)
            } else if (isTouchingBottomHandle(event)) {
                startRotate(event)
            }
        }
    }

    fun handleMove(event: MotionEvent) {
        // A move counts as dragging once the tap timeout has passed or the pointer has moved at
        // least 2 px within the batch.
        val moving = !(event.eventTime - event.downTime <= ViewConfiguration.getTapTimeout() && !isMoveGesture(event))
        gestureMoving = moving
        if (moving) {
            GridPainter.showGrid()
        }
        // The drawing offset is dropped on any move, so the layer draws at its own position.
        baseOffsetY = 0f
        if (lampDragActive) {
            moveLamp(event)
        } else if (pinchActive && event.pointerCount == 2) {
            updatePinch(event)
        } else if (scaleActive && enabled) {
            updateScale(event)
        } else if (rotateActive && enabled) {
            updateRotate(event)
        } else if (widthResizeActive && enabled) {
            updateWidthResize(event)
        } else if (!pinchActive) {
            onTouchMove(event)
        }
    }

    /**
     * Ignored while editing. Otherwise every event also goes to rotationDetector, and observers
     * are notified after each one.
     */
    override fun handleTouch(event: MotionEvent): Boolean {
        if (selected) return false

        rotationDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> handleTouchDown(event)
            MotionEvent.ACTION_UP -> endGesture()
            MotionEvent.ACTION_CANCEL -> endGesture()
            MotionEvent.ACTION_MOVE -> handleMove(event)
            MotionEvent.ACTION_POINTER_DOWN -> startSecondPointer(event)
            MotionEvent.ACTION_POINTER_UP -> endSecondPointer(event)
        }
        notifyChange()
        return true
    }

    override fun handleTouchMove(event: MotionEvent): Boolean {
        // True when the touch is on a handle, or on the lamp while it is shown.
        return isTouchingAnyHandle(event) || (italic && isTouchingLamp(event))
    }

    override fun onRotate(detector: RotationDetector): Boolean {
        // The detector's delta is subtracted from the angle and applied with notify.
        applyAngle(angle - detector.getAngleDelta(), true)
        lastRotation = angle
        return true
    }

    override fun setText(text: String) {
        setUserText(text, false)
    }

    override fun applyTextColor(color: Int) {
        setTextColor(color, false)
    }

    /**
     * Does nothing unless editing. Text containing a space is trimmed at both ends, the editing
     * state is cleared, and the page margin is removed after 50 ms before a refresh and save.
     */
    override fun stopEditing() {
        if (!selected) return

        with(textBuffer) { if (contains(" ")) replace(0, length, trim().toString()) }

        baseOffsetY = 0f
        pendingDelay = 0
        toolbarOffset = 0
        selected = false
        handler.postDelayed({ pageLayout?.removeTopMargin() }, 50)
        refreshText()
        saveState()
    }

    override fun startEditing(delay: Int) {
        // Editing starts only while the frame is shown. The margin is set after 150 ms, and only
        // if editing is still on by then.
        if (!mirrored) return
        selected = true
        pendingDelay = delay
        handler.postDelayed({
            if (pendingDelay != 0) {
                adjustLayoutMargins(true)
                refreshText()
            }
        }, 150)
    }

    override fun handleTouchDown(e: MotionEvent): Boolean {
        handleTouchDown(e, true)
        return true
    }

    override fun handleTouchUp(e: MotionEvent): Boolean {
        endGesture()
        return true
    }

    /**
     * Drops the pending page and layout updates and the observers.
     */
    override fun release() {
        handler.removeCallbacksAndMessages(null)
        deleteObservers()
    }

    /**
     * Ends a gesture in progress.
     */
    override fun reset() {
        endGesture()
    }

    override fun getWidth6(): Float = textBounds.width()

    override fun getHeight6(): Float = textBounds.height()

    override fun getLineCount2(): Int = getLineCount()

    /**
     * The argument is the ratio the layout is scaled down by, as in getScaledLayout.
     */
    override fun buildStaticLayout(maxWidth: Float): StaticLayout = getScaledLayout(maxWidth)

    /**
     * Here the size is the font size in pixels, compared with scaleX as in applyFontSize.
     */
    override fun applyTextSize(scale: Float, b: Boolean) {
        applyFontSize(scale, b, false, false)
    }

    /**
     * The line spacing, as TextLayer.setLineSpacing hands it to every line.
     */
    override fun applyScale(scale: Float, refresh: Boolean) {
        applyLineSpacing(scale, refresh)
    }

    override fun applyAlpha(alpha: Float, refresh: Boolean) {
        setTextAlpha(alpha.toInt(), refresh)
    }

    /**
     * The outline colour is kept in layerIndex, as applyColor does.
     */
    override fun applyStrokeColor(color: Int, outline: Boolean) {
        if (outline) applyColor(color) else setTextColor(color, false)
    }

    /**
     * The text alpha, as TextLayer.setTextColorAlpha hands it to every line.
     */
    override fun applyShadow(color: Int, status: Boolean) {
        setTextAlpha(color, status)
    }

    /**
     * The letter spacing, as TextLayer.setLetterSpacing hands it to every line through setScale.
     */
    override fun applyScaleFull(scale: Float, apply: Boolean, b: Boolean, b1: Boolean) {
        applyLetterSpacing(scale, apply, b)
    }

    /**
     * The frame height left above the keyboard is what startEditing fits the text into.
     */
    override fun onKeyboardOpened(frameHeight: Int) {
        startEditing(frameHeight)
    }

    override fun onKeyboardClosed() {
        stopEditing()
    }
}
