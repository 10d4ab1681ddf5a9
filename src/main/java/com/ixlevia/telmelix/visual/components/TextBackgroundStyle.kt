/*
 * Holds and renders the background behind an editor text component: either a masked SVG bubble or
 * a shape drawn by DrawFigureBgHelper with colour, texture, blur and thickness. Bubble style
 * setters store a value and, once a bubble is loaded, write it into the shared SvgCookies and
 * reapply them to the bubble SVG. Changing bubbleId reloads both SVGs. draw and hitTest check the
 * same cases in the same order: the bubble when both SVGs exist and drawType is SVG, otherwise the
 * shape when shapeType is not NONE. The cookie methods save and restore the style, with thickness
 * stored relative to the container.
 */
package com.ixlevia.telmelix.visual.components

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.view.MotionEvent

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PolygonShape
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.BubbleRepository
import com.ixlevia.telmelix.utils.DrawFigureBgHelper
import com.ixlevia.telmelix.utils.DrawFigureBgHelper.DrawType
import com.ixlevia.telmelix.utils.DrawFigureBgHelper.ShapeType
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.posters.ui.layer.BaseTextComponent
import com.ixlevia.posters.utils.ColorUtils

import svg.SvgDocument
import svg.SvgLoader

import logging.Logger2

import kotlin.math.min

/**
 * textComponent supplies drawType, shapeType, geometry and notifyChange; this class reads those
 * and also sets drawType when a bubble fails to load.
 */
class TextBackgroundStyle(private val textComponent: EditorTextComponent) {

    /**
     * Both stay null until loadBubbleSvg succeeds and are set back to null on a missing resource;
     * every bubble branch needs both to be non-null.
     */
    private var bubbleSvg: SvgDocument? = null
    private var maskSvg: SvgDocument? = null

    /**
     * Created in loadBubbleSvg; the setters below change this same instance in place before
     * reapplying it to bubbleSvg.
     */
    private var svgCookies: SvgCookies? = null
    /**
     * Scratch rectangle reused by each draw call instead of allocating a new one.
     */
    private val bounds = RectF()

    /**
     * Starts from the saved preference colour with its alpha forced to 255; transparency is kept
     * separately in bubbleColorAlpha.
     */
    private var _bubbleColor = ColorUtils.withAlpha(AppCore.getPreferences().getInt("TEXT_EDITOR_BUBBLE_COLOR"), 255)
    var bubbleColor: Int
        get() = _bubbleColor
        set(value) {
            _bubbleColor = value
            // Before a bubble is loaded, svgCookies and bubbleSvg are null, so the value is only
            // stored; loadBubbleSvg copies it into new cookies later.
            svgCookies?.let { cookies ->
                bubbleSvg?.let { svg ->
                    cookies.newColor = value
                    svg.applyCookies(cookies)
                }
            }
        }

    private var _bubbleColorAlpha: Int = 255
    var bubbleColorAlpha: Int
        get() = _bubbleColorAlpha
        set(value) {
            _bubbleColorAlpha = value
            svgCookies?.let { cookies ->
                bubbleSvg?.let { svg ->
                    cookies.alpha = value
                    svg.applyCookies(cookies)
                }
            }
        }

    private var _bubbleBorderColor: Int = ColorUtils.withAlpha(AppCore.getPreferences().getInt("TEXT_EDITOR_BUBBLE_BORDER_COLOR"), 255)
    var bubbleBorderColor: Int
        get() = _bubbleBorderColor
        set(value) {
            _bubbleBorderColor = value
            svgCookies?.let { cookies ->
                bubbleSvg?.let { svg ->
                    cookies.setBorder(value, bubbleBorderSize.toInt())
                    svg.applyCookies(cookies)
                }
            }
        }

    private var _bubbleBorderSize = 0.toFloat()
    var bubbleBorderSize: Float
        get() = _bubbleBorderSize
        set(value) {
            _bubbleBorderSize = value
            svgCookies?.let { cookies ->
                bubbleSvg?.let { svg ->
                    cookies.setBorder(bubbleBorderColor, value.toInt())
                    svg.applyCookies(cookies)
                }
            }
        }

    private var _bubbleGlowColor = ColorUtils.withAlpha(AppCore.getPreferences().getInt("TEXT_EDITOR_BUBBLE_GLOW_COLOR"), 255)
    var bubbleGlowColor: Int
        get() = _bubbleGlowColor
        set(value) {
            _bubbleGlowColor = value
            svgCookies?.let { cookies ->
                bubbleSvg?.let { svg ->
                    cookies.glowColor = value
                    svg.applyCookies(cookies)
                }
            }
        }

    private var _bubbleGlowAlpha: Int = 255
    var bubbleGlowAlpha: Int
        get() = _bubbleGlowAlpha
        set(value) {
            _bubbleGlowAlpha = value
            svgCookies?.let { cookies ->
                bubbleSvg?.let { svg ->
                    cookies.glowAlpha = value
                    svg.applyCookies(cookies)
                }
            }
            // notifyChange runs whether or not a bubble is loaded, unlike the colour and border
            // setters above.
            textComponent.notifyChange()
        }

    private var _bubbleGlowSize = 0.toFloat()
    var bubbleGlowSize: Float
        get() = _bubbleGlowSize
        set(value) {
            _bubbleGlowSize = value
            svgCookies?.let { cookies ->
                bubbleSvg?.let { svg ->
                    cookies.glowSize = value
                    svg.applyCookies(cookies)
                }
            }
            textComponent.notifyChange()
        }

    /**
     * Starts at -1; the setter ignores a write of the current value, so assigning the same id
     * again does not reload the SVGs.
     */
    private var _bubbleId: Int = -1
    var bubbleId: Int
        get() = _bubbleId
        set(value) {
            if (_bubbleId != value) {
                _bubbleId = value
                loadBubbleSvg()
                // The centre is recomputed only when the text does not follow a path, and the
                // component is notified after the new SVGs are in place.
                if (textComponent.textPathDetails.path == null) {
                    textComponent.updateCenter()
                }
                textComponent.notifyChange()
            }
        }

    var bubbleFlipHorizontal = false
    var bubbleFlipVertical = false

    var textureBitmap: Bitmap? = null

    /**
     * A value other than -1 is replaced by its resolved id before the bitmap is fetched, so the
     * getter and saveToCookie return the resolved id; -1 clears textureBitmap.
     */
    var backgroundTextureId: Int = -1
        set(value) {
            field = value
            if (value != -1) {
                field = TextureRepository.resolveId(value)
                textureBitmap = TextureRepository.getInstance().getBitmap(field)
            } else {
                textureBitmap = null
            }
        }

    var backgroundColor = 0

    var backgroundOpacity = 128

    var backgroundBlurRadius = 0

    var backgroundBitmap: Bitmap? = null

    /**
     * Held in pixels while editing; the cookie stores it divided by the container's shorter side.
     */
    var thickness: Float = 5f
        set(value) {
            field = value
        }

    /**
     * Does nothing when the repository returns null for the id, leaving earlier SVGs and cookies
     * in place. Cookies are built from all current style values first, so settings made before
     * loading show up on the new SVG.
     */
    private fun loadBubbleSvg() {
        BubbleRepository.getInstance().getBubble(bubbleId)?.let { bubble ->
            try {
                val newCookies = SvgCookies(0, bubbleColor).apply {
                    alpha = bubbleColorAlpha
                    setBorder(bubbleBorderColor, bubbleBorderSize.toInt())
                    glowColor = bubbleGlowColor
                    glowAlpha = bubbleGlowAlpha
                    glowSize = bubbleGlowSize
                }
                svgCookies = newCookies
                // SvgLoader.load may return null; bubbleSvg is then null and draw and hitTest skip
                // the bubble case.
                bubbleSvg = SvgLoader.load(AppCore.getAppContext().resources, bubble.resId)?.apply { applyCookies(newCookies) }
                maskSvg = SvgLoader.load(AppCore.getAppContext().resources, bubble.maskId)
            } catch (e: Resources.NotFoundException) {
                Logger2.error(e, "initBubbleSvg, bubbleId %s, resId %s, maskId %s", bubble.id, bubble.resId, bubble.maskId)
                bubbleSvg = null
                maskSvg = null
                textComponent.drawType = DrawType.COLOR
            }
        }
    }

    fun toggleBubbleFlipHorizontal() {
        bubbleFlipHorizontal = !bubbleFlipHorizontal
        textComponent.notifyChange()
    }

    fun toggleBubbleFlipVertical() {
        bubbleFlipVertical = !bubbleFlipVertical
        textComponent.notifyChange()
    }

    /**
     * Clears only the bitmaps; backgroundTextureId keeps its value.
     */
    fun resetBackground() {
        backgroundBitmap = null
        textureBitmap = null
    }

    /**
     * Because && binds tighter than ||, this is true for a loaded bubble in SVG mode or for any
     * shape type other than NONE, the same cases draw paints.
     */
    fun hasBackground(): Boolean = bubbleSvg != null && maskSvg != null && textComponent.drawType == DrawType.SVG || textComponent.shapeType != ShapeType.NONE

    fun draw(canvas: Canvas, textBounds: RectF) {
        if (bubbleSvg != null && maskSvg != null && textComponent.drawType == DrawType.SVG) {
            bounds.set(textBounds)
            // The bubble fits inside the text bounds shrunk by DEFAULT_PADDING on each side, e.g.
            // a 200x100 rectangle with padding 10 becomes 180x80.
            bounds.inset(BaseTextComponent.DEFAULT_PADDING.toFloat(), BaseTextComponent.DEFAULT_PADDING.toFloat())

            // Alpha, glow alpha and border are set on the SVG at every draw, so the picture uses
            // the current field values each time it is painted.
            bubbleSvg!!.apply {
                setAlpha(bubbleColorAlpha)
                setGlowAlpha(bubbleGlowAlpha)
                setBorder(bubbleBorderColor, bubbleBorderSize.toInt())
            }

            DrawFigureBgHelper.drawPictureFlipped(canvas, bounds, bubbleSvg!!.picture, maskSvg!!, bubbleFlipHorizontal, bubbleFlipVertical)
        } else if (textComponent.shapeType != ShapeType.NONE) {
            bounds.set(textBounds)
            // These set the default size on the helper object itself rather than passing it as
            // arguments, so they must run before drawFigure.
            DrawFigureBgHelper.setDefaultWidth(textComponent.containerRect.width())
            DrawFigureBgHelper.setDefaultHeight(textComponent.containerRect.height())
            DrawFigureBgHelper.drawFigure(
                canvas,
                textComponent.shapeType,
                backgroundBitmap,
                bounds,
                textComponent.containerRect,
                textComponent.leading,
                textComponent.centerX,
                textComponent.centerY,
                textComponent.drawType,
                textureBitmap,
                backgroundBlurRadius,
                backgroundColor,
                backgroundOpacity,
                thickness,
                textComponent.isVertical,
            )
        }
    }

    /**
     * Tests the touch against the same background that draw would paint, checking the cases in the
     * same order; returns false when there is no background.
     */
    fun hitTest(event: MotionEvent): Boolean {
        if (bubbleSvg != null && maskSvg != null && textComponent.drawType == DrawType.SVG) {
            // just check bubble mask
            val polygon = PolygonShape()
            // The rectangle is built unrotated around the text and then rotated by leading about
            // the component centre, so touches on a rotated bubble are tested where it appears on
            // screen.
            polygon.setFromRect(DrawFigureBgHelper.fitPictureBounds(textComponent.textBounds2, maskSvg!!))
            polygon.setPivot(textComponent.centerX, textComponent.centerY)
            polygon.rotate(textComponent.leading)
            return polygon.contains(event.x, event.y)
        } else if (textComponent.shapeType != ShapeType.NONE) {
            // A shape can reach past the text, so the expanded bounds for this shape type are
            // tested, rotated in the same way as in the bubble case.
            val rect1 = DrawFigureBgHelper.expandedBounds(
                textComponent.shapeType,
                textComponent.textBounds2,
                textComponent.containerRect,
                textComponent.leading,
                textComponent.centerX,
                textComponent.centerY,
                textComponent.isVertical,
            )
            val polygon = PolygonShape()
            polygon.setFromRect(rect1)
            polygon.setPivot(textComponent.centerX, textComponent.centerY)
            polygon.rotate(textComponent.leading)
            return polygon.contains(event.x, event.y)
        }

        return false
    }

    /**
     * Plain fields are written first, bubble values go straight into backing fields, and the SVG
     * and texture are loaded at the end so they see the restored values.
     */
    fun restoreFromCookie(cookie: TextCookie) {
        backgroundColor = cookie.backgroundColor
        backgroundOpacity = cookie.backgroundOpacity

        // bubble style; values are stored without the setters' side effects, the SVG is rebuilt below
        _bubbleId = cookie.bubbleId
        _bubbleColor = cookie.bubbleColor
        _bubbleColorAlpha = cookie.bubbleColorAlpha
        _bubbleBorderColor = cookie.bubbleBorderColor
        _bubbleBorderSize = cookie.bubbleBorderSize
        _bubbleGlowColor = cookie.bubbleGlowColor
        _bubbleGlowAlpha = cookie.bubbleGlowAlpha
        _bubbleGlowSize = cookie.bubbleGlowSize
        bubbleFlipVertical = cookie.bubbleFlipVertical
        bubbleFlipHorizontal = cookie.bubbleFlipHorizontal

        // texture style
        backgroundBlurRadius = cookie.backgroundBlurRadius
        // Scales the stored ratio by the container's shorter side, e.g. 0.01 in a 1080x1920
        // container gives 10.8 px; a zero-size container gives 0.
        thickness = cookie.thickness * min(textComponent.containerRect.width(), textComponent.containerRect.height())

        // Loads once with all restored bubble fields in place; if the repository has no bubble for
        // the id, any SVGs loaded earlier remain.
        loadBubbleSvg()
        // Goes through the setter so the id is resolved and textureBitmap is loaded, or cleared
        // for -1.
        backgroundTextureId = cookie.backgroundTextureId
    }

    fun saveToCookie(cookie: TextCookie) {
        // texture style
        cookie.backgroundTextureId = backgroundTextureId
        cookie.backgroundColor = backgroundColor
        cookie.backgroundOpacity = backgroundOpacity

        // bubble style
        cookie.bubbleId = bubbleId
        cookie.bubbleColor = bubbleColor
        cookie.bubbleColorAlpha = bubbleColorAlpha
        cookie.bubbleBorderColor = bubbleBorderColor
        cookie.bubbleBorderSize = bubbleBorderSize
        cookie.bubbleGlowAlpha = bubbleGlowAlpha
        cookie.bubbleGlowColor = bubbleGlowColor
        cookie.bubbleGlowSize = bubbleGlowSize
        cookie.bubbleFlipHorizontal = bubbleFlipHorizontal
        cookie.bubbleFlipVertical = bubbleFlipVertical

        cookie.backgroundBlurRadius = backgroundBlurRadius
        // The reverse of the scaling in restoreFromCookie; with a zero-size container the division
        // gives Infinity, or NaN when thickness is also 0.
        cookie.thickness = thickness / min(textComponent.containerRect.width(), textComponent.containerRect.height())
    }
}
