/*
 * Renders one styled text item, described by a TextCookie, onto an ARGB pixel buffer the size of
 * the view, or onto any Canvas passed to drawText. renderText copies the inherited sourcePixels
 * into a bitmap, lets drawText paint over it, copies the result back and hands it to the listener;
 * run wraps this and reports any Throwable through listener.onError. drawText resolves the font,
 * builds a colored SpannableString, fits the font size and line width, prepares border and fill
 * shaders, and sizes a rotated bounding box padded for shadow and glow. It then draws the optional
 * shape or bubble background, a mirrored reflection, the glow, shadow, border and fill, and
 * finally the alpha mask. drawText rewrites fields such as fontPx, textWidth, centerX, centerY and
 * both shaders, so a second call starts from the changed values; the static helpers work only on
 * their arguments.
 */
package com.ixlevia.telmelix.algorithm;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.CustomFont;
import com.ixlevia.telmelix.data.SvgBubble;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.data.PolygonShape;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.utils.AppConstants;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.BubbleRepository;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper;
import com.ixlevia.telmelix.utils.FeatureFlags;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.OrientationUtils;
import com.ixlevia.telmelix.utils.TextMaskManager;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.visual.components.PathTextLayout;
import com.ixlevia.telmelix.visual.components.TextLayoutBase;
import com.ixlevia.telmelix.visual.components.TextPathDetails;
import com.ixlevia.posters.utils.LayoutUtils;
import com.vdurmont.emoji.EmojiCandidates;
import com.vdurmont.emoji.EmojiParser;

import app.gradient2.GradientInfo;
import app.gradient2.GradientRenderer;
import logging.Logger2;
import svg.SvgDocument;
import svg.SvgLoader;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TextRenderer extends ImagePixelTask {
    private final Rect tmpBounds = new Rect();
    /**
     * Set by drawShapeBackground to the area the shape or bubble covered; it keeps its previous
     * value when no background is drawn.
     */
    public final RectF backgroundBounds = new RectF();

    /**
     * Source of every setting; besides the constructor, fitLineWidth and drawText read it again
     * for the original bitmap size, the maximum line width and isCanDrawBackground.
     */
    private final TextCookie cookie;

    private final Paint bitmapPaint;

    /**
     * 256x256 vertical alpha ramp built lazily in drawText the first time mirror mode runs, then
     * reused by this instance, so mirrorLevel only matters at that first build.
     */
    private Bitmap mirrorBitmap;

    private final int viewWidth;
    private final int viewHeight;

    private Bitmap backgroundBitmap;

    // Свойства текста
    private final int bmpWidth;

    /**
     * Starts as the cookie's relative font size times viewHeight and is replaced in drawText by
     * the size LayoutUtils.fitLineCount settles on.
     */
    private float fontPx;
    private int textureWidth;
    private int textureHeight;
    private float scaleX;
    private float rotateAngle;
    private float centerX;
    private float centerY;
    private Layout.Alignment alignment;
    private final String text;
    /**
     * Layout width in pixels; fitLineWidth overwrites it with the width it settles on, and
     * drawText then uses it as the maximum line width for shaders and the bounding box.
     */
    private float textWidth;
    private int linesCount;
    private int fontColor;
    private int borderColor;
    private float lineSpacing;
    private int fontId;
    private float borderSize;
    private int textureId;
    private int gradientId;
    private int fillAlpha;
    private int shadowColor;
    /**
     * shadowDx and shadowDy are computed in drawText as fractions of the layout width and height,
     * not pixels; they stay 0 when shadowRadius is 0.
     */
    private float shadowDx;
    private float shadowDy;
    private float shadowAngle;
    private float shadowDistance;
    private int shadowAlpha;
    private float shadowRadius;
    private int backgroundTextureId;
    private int backgroundBlurRadius;

    private DrawFigureBgHelper.ShapeType shapeType;
    private DrawFigureBgHelper.DrawType drawType;

    private int backgroundColor;
    private int backgroundOpacity;
    /**
     * Converted to pixels against the shorter view side in the constructor and passed to
     * DrawFigureBgHelper.drawFigure.
     */
    private float thickness;
    private float backgroundPadding;
    private float letterSpacing;
    /**
     * Glow size on the scale read by relativeSize, so its pixel size follows the font size.
     */
    private float glowSizeProgress;
    private int glowAlpha;
    private int glowColor;
    private int bubbleId;
    private int bubbleColor;
    private int bubbleColorAlpha;
    private int bubbleBorderColor;
    private float bubbleBorderSize;
    private int bubbleGlowColor;
    private int bubbleGlowAlpha;
    private float bubbleGlowSize;
    private boolean bubbleFlipHorizontal;
    private boolean bubbleFlipVertical;

    /**
     * May be null from the cookie; drawText then looks the font up by fontId.
     */
    private Typeface typeface;

    private final TextPathDetails.TextPathCookie textPathCookie;
    private int borderTextureId;
    private int borderGradientId;
    private int borderAlpha;
    private final boolean vertical;

    //  Разноцветная раскраска
    private final HashMap<Integer, Integer> charColors;
    /**
     * Alpha byte that toArgbWithAlpha puts on every per-character color from charColors, replacing
     * the stored color's own alpha.
     */
    private final int colorAlpha;

    /**
     * Both shaders stay null unless a texture or gradient id is set; a null fillShader makes
     * drawWithFill draw with the plain paint color.
     */
    private Shader borderShader;
    private Shader fillShader;
    /**
     * Offsets are in pixels, converted from view fractions in the constructor; shaderScale stays a
     * plain factor.
     */
    private final float shaderXOffset;
    private final float shaderYOffset;
    private final float shaderScale;
    private final boolean flipHorizontal;
    private final boolean flipVertical;
    /**
     * Values above 0 turn on createMaskBitmap and the DST_IN mask pass at the end of drawText.
     */
    private final int maskId;
    private final boolean maskFlipH;
    private final boolean maskFlipV;
    private final float maskXOffset;
    private final float maskYOffset;
    private final float maskScale;
    /**
     * Reference width for tiled masks: createMaskBitmap scales the pattern by width / maskSide.
     */
    private final int maskSide;
    private final boolean mirrorMode;
    private final int mirrorAlpha;
    /**
     * Vertical shift of the reflection as a fraction of the layout height.
     */
    private final float mirrorY;
    /**
     * Row of the 256-row ramp above which the reflection is fully transparent.
     */
    private final int mirrorLevel;
    //Кэш
    private Bitmap cacheBitmap;
    /**
     * Passed to drawLayoutScaled as a reusable offscreen target; that method makes its own bitmap
     * whenever the one given is null or too small.
     */
    private Canvas cacheCanvas;


    /**
     * Builds a square mask of side min(width, height) from the resource behind maskId and turns
     * its pixels into an alpha mask, returning null if loading fails. A tiled mask is scaled by
     * width / maskSide and repeated; a plain one is fitted to the square.
     */
    private Bitmap createMaskBitmap(int width, int height) {
        Bitmap maskBitmap;
        int size = Math.min(width, height);
        int maskId = TextMaskManager.getMaskResId(this.maskId);
        if (TextMaskManager.getInstance().getMask(this.maskId).isTiled()) {
            maskBitmap = null;
            // Example: width 1080 and maskSide 540 give scale 2, so a 100x80 pattern is loaded at
            // 200x160 before tiling.
            final float scale = width / (float) maskSide;
            final int[] dimens = BitmapLoader.getImageBounds(null, maskId);
            int scaledMaskWidth = (int) (dimens[0] * scale);
            int scaledMaskHeight = (int) (dimens[1] * scale);
            final Bitmap maskPattern = BitmapLoader.loadFittedBitmap(null, maskId, scaledMaskWidth, scaledMaskHeight, false);
            if (maskPattern != null) {
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                maskBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas maskCanvas = new Canvas(maskBitmap);
                int xx = 0;
                int yy = 0;
                // Tile the pattern over the whole mask
                while (yy < size) {
                    maskCanvas.drawBitmap(maskPattern, xx, yy, p);
                    xx += maskPattern.getWidth();
                    if (xx >= size) {
                        xx = 0;
                        yy += maskPattern.getHeight();
                    }
                }
            }
        } else {
            maskBitmap = BitmapLoader.loadFittedBitmap(null, maskId, size, size, false);
        }
        if (maskBitmap != null) {
            // NDKBridge fills maskPixels from maskBitmap, and the filled array is written back
            // over the whole bitmap so later DST_IN draws use it.
            int[] maskPixels = new int[maskBitmap.getWidth() * maskBitmap.getHeight()];
            new NDKBridge().setJPEGMaskToAlphaMask(maskBitmap, maskPixels, maskBitmap.getWidth(), maskBitmap.getHeight(), false);
            maskBitmap.setPixels(maskPixels, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
        }
        return maskBitmap;
    }

    /**
     * Copy of srcLayout's text, width, alignment and path details, with char colors cleared and
     * paint alpha 0; the paint is copied, so srcLayout itself is left unchanged. drawWithFill
     * passes the result to drawLayoutScaled when the text has emojis.
     */
    private StaticLayout createBorderLayout(StaticLayout srcLayout) {
        TextPathDetails pathDetails = new TextPathDetails(textPathCookie);
        pathDetails.setCharColors(null);
        TextPaint paint = new TextPaint(srcLayout.getPaint());
        paint.setAlpha(0);
        return new PathTextLayout(srcLayout.getText(), paint, srcLayout.getEllipsizedWidth(), srcLayout.getAlignment(),
                lineSpacing, 0.0f, false, pathDetails, false);
    }

    /**
     * Copies the cookie into fields, turning relative values into pixels for this view; for
     * example a font size of 0.04 with viewHeight 1500 gives fontPx 60.
     */
    public TextRenderer(int[] pixels, PixelTaskListener pixelTaskListener, int w, int h, TextCookie cookie) {
        super(pixels, pixelTaskListener, w, h);
        this.cookie = cookie;

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        viewWidth = w;
        viewHeight = h;
        bmpWidth = cookie.getBmpWidth();

        fontPx = cookie.getFontSize() * viewHeight;
        centerX = cookie.getCx() * viewWidth;
        centerY = cookie.getCy() * viewHeight;
        rotateAngle = cookie.getRotateAngle();
        text = cookie.getText();
        textWidth = cookie.getWidth() * viewWidth;
        linesCount = cookie.getLinesCount();
        alignment = cookie.getFontAlign();
        fontColor = cookie.getFontColor();
        borderColor = cookie.getBorderColor();
        lineSpacing = cookie.getLineSpacingMultiplier();
        fontId = cookie.getFontId();
        typeface = cookie.getFontType();
        borderSize = cookie.getBorderSize();
        // A negative border size is clamped to 0, which createStrokePaint and drawWithFill read as
        // no border.
        if (borderSize < 0) {
            borderSize = 0.0f;
        }

        textureId = cookie.getTextureId();
        gradientId = cookie.getGradientId();
        // The fill alpha comes from the gradient alpha when gradientId is above 0 and from the
        // texture alpha otherwise, so a gradientId of 0 takes the texture alpha.
        if (gradientId > 0) {
            fillAlpha = cookie.getGradientAlpha();
        } else {
            fillAlpha = cookie.getTextureAlpha();
        }
        shadowAngle = cookie.getShadowAngle();
        shadowDistance = cookie.getShadowDistance();
        shadowAlpha = cookie.getShadowAlpha();
        shadowRadius = cookie.getShadowRadius();
        shapeType = cookie.getShapeType();
        drawType = cookie.getDrawType();

        backgroundTextureId = cookie.getBackgroundTextureId();
        backgroundBlurRadius = cookie.getBackgroundBlurRadius();
        backgroundColor = cookie.getBackgroundColor();
        backgroundOpacity = cookie.getBackgroundOpacity();
        // Example: thickness 0.01 on a 1080x1920 view gives 10.8 px, measured against the shorter
        // side.
        thickness = cookie.getThickness() * Math.min(w, h);
        backgroundPadding = cookie.getBackgroundPadding();

        glowSizeProgress = cookie.getGlowSizeProgress();
        glowAlpha = cookie.getGlowAlpha();
        glowColor = cookie.getGlowColor();

        bubbleId = cookie.getBubbleId();
        bubbleColor = cookie.getBubbleColor();
        bubbleColorAlpha = cookie.getBubbleColorAlpha();
        bubbleBorderColor = cookie.getBubbleBorderColor();
        bubbleBorderSize =  cookie.getBubbleBorderSize();
        bubbleGlowColor = cookie.getBubbleGlowColor();
        bubbleGlowAlpha = cookie.getBubbleGlowAlpha();
        bubbleGlowSize = cookie.getBubbleGlowSize();
        bubbleFlipHorizontal = cookie.getBubbleFlipHorizontal();
        bubbleFlipVertical = cookie.getBubbleFlipVertical();

        textPathCookie = cookie.getTextPathCookie();
        borderTextureId = cookie.getBorderTextureId();
        borderGradientId = cookie.getBorderGradientId();
        borderAlpha = cookie.getBorderColorAlpha();
        vertical = cookie.isVertical();
        charColors = cookie.getCharColors();
        colorAlpha = cookie.getColorAlpha();
        // Shader and mask offsets are scaled by view width and height separately, so they track
        // the view size.
        shaderXOffset = cookie.getShaderXOffset() * viewWidth;
        shaderYOffset = cookie.getShaderYOffset() * viewHeight;
        shaderScale = cookie.getShaderScale();
        flipHorizontal = cookie.isFlipHorizontal();
        flipVertical = cookie.isFlipVertical();
        maskId = cookie.getMaskId();
        maskFlipH = cookie.isMaskFlipH();
        maskFlipV = cookie.isMaskFlipV();
        maskXOffset = cookie.getMaskXOffset() * viewWidth;
        maskYOffset = cookie.getMaskYOffset() * viewHeight;
        maskScale = cookie.getMaskScale();
        maskSide = cookie.getMaskSide();
        letterSpacing = cookie.getLetterSpacingMultiplier();
        mirrorMode = cookie.isMirrorMode();
        mirrorAlpha = cookie.getMirrorAlpha();
        mirrorY = cookie.getMirrorY();
        mirrorLevel = cookie.getMirrorLevel();
        scaleX = cookie.getScaleX();
        shadowColor = cookie.getShadowColor();
    }

    /**
     * Order matters: the bitmap is seeded with the existing pixels so text composes over them, and
     * the pixels are read back only after drawing. fillBackgroundPixels returns without copying
     * when sourcePixels is null.
     */
    public void renderText() {
        System.currentTimeMillis();

        Bitmap bmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        fillBackgroundPixels(bmp, 0, 0, viewWidth, viewHeight);

        final Canvas c = new Canvas(bmp);
        drawText(c);
        readBackgroundPixels(bmp, 0, 0, viewWidth, viewHeight);

        // Listener gets the inherited buffer and size; without a listener the result stays in
        // sourcePixels.
        if (listener != null) {
            listener.onPixelsReady(sourcePixels, width, height);
        }
    }

    public void drawText(Canvas canvas) {
        // Fallback chain for the font: fontId first, then the editor's default font.
        if (typeface == null) {
            CustomFont font = AppCore.getEditorCore().getFontById(fontId);
            if (font == null) {
                font = AppCore.getEditorCore().getDefaultFont();
            }
            typeface = font.getTypeface();
        }

        final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        textPaint.setTextSize(fontPx);
        textPaint.setColor(fontColor);
        textPaint.setTypeface(typeface);
        textPaint.setLetterSpacing(letterSpacing);
        textPaint.setTextScaleX(scaleX);

        PolygonShape maskRect = new PolygonShape();
        PolygonShape rect = new PolygonShape();
        // Spans carry per-character colors and black spans over emoji ranges; this spanned text
        // feeds the fill layout, while the border layout later uses the plain text.
        SpannableString spannedText = buildSpannedText();
        TextPathDetails textPathDetails = new TextPathDetails(textPathCookie);
        textPathDetails.setCharColors(charColors);
        // First layout at the cookie width; alignment is flipped to match the horizontal canvas
        // flip applied further down.
        PathTextLayout bmpLayout = new PathTextLayout(spannedText, textPaint,(int) (textWidth), flipAlignment(alignment, flipHorizontal),
                lineSpacing, 0.0f, false, textPathDetails, false);

        // fitLineCount may shrink the text to keep the requested number of lines. fontPx and
        // textPaint must be updated before fitLineWidth and createStrokePaint, which both read
        // them.
        StaticLayout tmpLayout = LayoutUtils.fitLineCount(bmpLayout, linesCount);
        fontPx = tmpLayout.getPaint().getTextSize();
        textPaint.setTextSize(fontPx);

        // Runs after the font-size update above because it builds its layouts with textPaint; it
        // also rewrites textWidth, which maxLineWidthValue reads next.
        final PathTextLayout fitWidthLayout = fitLineWidth(textPaint, spannedText, textPathDetails);

        // Built before any shader exists, so its shader is still null here; the border shader is
        // set on it again once applyBorderTexture or applyBorderShader has run.
        final TextPaint borderPaint = createStrokePaint(textPaint);

        float layoutHeight = fitWidthLayout.getHeight();
        float maxLineWidthValue = textWidth;
        // An id of -1 means unused; a border texture takes precedence over a border gradient.
        if (borderTextureId != -1) {
            applyBorderTexture();
        } else if (borderGradientId != -1) {
            // The border gradient's height scale is measured with borderPaint over the fitted
            // lines; see measureLineHeight.
            applyBorderShader(fitWidthLayout, maxLineWidthValue, measureLineHeight(borderPaint, fitWidthLayout.lines, maxLineWidthValue, layoutHeight));
        }
        borderPaint.setShader(borderShader);
        borderPaint.setAlpha(borderAlpha);

        // Same precedence for the fill: texture before gradient. Either result lands in
        // fillShader, which drawWithFill reads.
        if (textureId != -1) {
            applyTextureShader();
        } else if (gradientId != -1) {
            applyFillGradient(maxLineWidthValue, layoutHeight, measureLineHeight(borderPaint, fitWidthLayout.lines, maxLineWidthValue, layoutHeight));
        }
        if (backgroundTextureId != -1) {
            loadBackgroundBitmap();
        }

        // Border width in pixels is borderSize times the width of "T"; for example 0.1 with a 30
        // px "T" gives 3 px.
        float borderSizePx = measureCharWidth(textPaint, borderSize);
        fitWidthLayout.setMaxWidth((int) Math.round(borderSizePx));
        textPathDetails = new TextPathDetails(textPathCookie);
        textPathDetails.setCharColors(null);
        // Uses the plain text so char-color spans do not tint the stroke, and copies the fitted
        // layout's spacing so its lines stay aligned with the fill layout.
        final PathTextLayout borderLayout = new PathTextLayout(text, borderPaint,(int) (textWidth), flipAlignment(alignment, flipHorizontal),
                fitWidthLayout.getSpacingMultiplier(), fitWidthLayout.getSpacingAdd(), false, textPathDetails, false);
        borderLayout.setMaxWidth((int) Math.round(borderSizePx));

        // getExtraSpacing returns 0, so each extraSpacing term below adds nothing.
        float extraSpacing = getExtraSpacing(fitWidthLayout, lineSpacing);
        // Moves the text origin up and left by the border width so the stroke fits; this changes
        // the fields, not local copies.
        centerX -= borderSizePx;
        centerY -= borderSizePx;

        // Box around the text including the border on both sides, for example 400 + 3 * 2 = 406 px
        // wide.
        float widthPlusBorder = maxLineWidthValue + borderSizePx * 2;
        float heightPlusBorder = layoutHeight + borderSizePx * 2;

        // Shadow distance is a percentage of the "T" width and points along shadowAngle with x
        // negated. Example: distance 50 and a 40 px "T" give 20 px; angle 0 gives dx -20, and a
        // 400 px wide layout gives shadowDx -20 * 0.1 / 400 = -0.005.
        if (shadowRadius != 0) {
            float charWidth = fitWidthLayout.getPaint().measureText("T");
            float distance = shadowDistance / 100f * charWidth;
            final float dx = (float) (-distance * Math.cos(Math.toRadians(shadowAngle)));
            final float dy = (float) (distance * Math.sin(Math.toRadians(shadowAngle)));
            shadowDx = dx * 0.1f / (fitWidthLayout.getWidth());
            shadowDy = dy * 0.1f / (fitWidthLayout.getHeight());
        }
        // Each side gets padding only where the shadow falls. Example: shadowDx -0.005,
        // widthPlusBorder 406 and shadowRadius 10 give offsetLeft (int)(2.03 + 10) = 12 and
        // offsetRight 0.
        int offsetLeft = (shadowDx < 0) ? (int) (Math.abs(shadowDx) * widthPlusBorder + shadowRadius) : 0;
        int offsetTop = (shadowDy < 0) ? (int) (Math.abs(shadowDy) * heightPlusBorder + shadowRadius) : 0;
        int offsetRight = (shadowDx > 0) ? (int) (Math.abs(shadowDx) * widthPlusBorder + shadowRadius) : 0;
        int offsetBottom = (shadowDy > 0) ? (int) (Math.abs(shadowDy) * heightPlusBorder + shadowRadius) : 0;

        // Glow extends past the border by its relative size minus the border width; every side is
        // then padded to at least that size, whatever the shadow padding was.
        float glowSize = Math.max(relativeSize(glowSizeProgress, textPaint) - borderSizePx, 0f);
        if (glowSize > 0) {
            if (offsetLeft <= glowSize) {
                offsetLeft = (int) glowSize;
            }
            if (offsetTop <= glowSize) {
                offsetTop = (int) glowSize;
            }
            if (offsetRight <= glowSize) {
                offsetRight = (int) glowSize;
            }
            if (offsetBottom <= glowSize) {
                offsetBottom = (int) glowSize;
            }
        }

        // Bounds of the whole text as one path on a baseline at y = text size; the left and top of
        // those bounds widen the box for glyphs that overhang the layout origin.
        Path path = new Path();
        fitWidthLayout.getPaint().getTextPath(fitWidthLayout.getText().toString(), 0, fitWidthLayout.getText().length(), 0, fitWidthLayout.getPaint().getTextSize(), path);
        RectF textPathRect = new RectF();
        path.computeBounds(textPathRect, false);

        final int offsetX = offsetLeft - (int) textPathRect.left;
        final int offsetY = offsetTop + (int) textPathRect.top;
        // Extra room under the last line for its descent.
        int bottomOffset = (int) (fitWidthLayout.getLineDescent(fitWidthLayout.getLineCount() - 1) + extraSpacing * 2);
        // Padded box in view coordinates, rotated about the text origin inside the border, the
        // same pivot drawText later rotates the canvas around.
        maskRect.setRect(centerX - offsetX, centerY - offsetY, centerX + widthPlusBorder + offsetRight, centerY + heightPlusBorder + (offsetBottom + bottomOffset));
        maskRect.setPivot(centerX + borderSizePx, centerY + borderSizePx);
        maskRect.rotate(rotateAngle);

        // Rounded top-left corner of the rotated box, clamped to the view; deltaX and deltaY hold
        // what rounding and clamping moved it.
        int x = Math.max(0, Math.round(maskRect.minX));
        int y = Math.max(0, Math.round(maskRect.minY));
        final float deltaX = x - maskRect.minX;
        final float deltaY = y - maskRect.minY;
        final float translateX = -x;
        final float translateY = -y;

        // Same padded box in local coordinates with the text origin at 0, 0, rotated about the
        // same local pivot.
        rect.setRect(-offsetX, -offsetY, widthPlusBorder + offsetRight, heightPlusBorder + (offsetBottom + bottomOffset));
        rect.setPivot(borderSizePx, borderSizePx);
        rect.rotate(rotateAngle);

        // Mask bitmap uses the inherited task width and height, not the layout size.
        Bitmap maskBitmap = maskId > 0 ? createMaskBitmap(width, height) : null;
        Matrix maskTransform = null;
        Paint mirrorPaint = null;
        if (maskBitmap != null) {
            int bmpWidth = maskBitmap.getWidth();
            int bmpHeight = maskBitmap.getHeight();

            mirrorPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            mirrorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            maskTransform = new Matrix();
            float sx = 1.0f, sy = 1.0f;
            if (maskFlipH) {
                sx = -1.0f;
            }
            if (maskFlipV) {
                sy = -1.0f;
            }
            // The pre-scales act in bitmap space around its centre (flip first, then the user
            // scale); the post steps then cover-fit it to the layout and add the pixel offset.
            // Example: a 400x200 layout and a 1000x1000 mask give ratio max(0.4, 0.2) = 0.4.
            maskTransform.preScale(sx, sy, bmpWidth / 2.0f, bmpHeight / 2.0f);
            maskTransform.preScale(maskScale, maskScale, bmpWidth / 2.0f, bmpHeight / 2.0f);

            float ratio = Math.max(fitWidthLayout.getWidth() / (float) bmpWidth, fitWidthLayout.getHeight() / (float) bmpHeight);
            maskTransform.postScale(ratio, ratio);
            maskTransform.postTranslate(maskXOffset, maskYOffset);

        }

        // Drawn before the canvas is moved, in view coordinates around centerX and centerY.
        if (cookie.isCanDrawBackground()) {
            drawShapeBackground(canvas, widthPlusBorder, heightPlusBorder, extraSpacing, fitWidthLayout.getMaxLineWidth(), fitWidthLayout.getLineSpacing());
        }
        // The x and deltaX terms cancel, leaving a shift of maskRect.minX - rect.minX, the offset
        // between the view-space and the local copy of the same box; likewise for y.
        canvas.translate(-rect.minX - deltaX - translateX, -rect.minY - deltaY - translateY);
        canvas.rotate(rotateAngle, borderSizePx, borderSizePx);

        int sx = flipHorizontal ? -1 : 1;
        int sy = flipVertical ? -1 : 1;
        // Flips about the layout centre; >> 1 halves the width and height.
        canvas.scale(sx, sy, fitWidthLayout.getWidth() >> 1, fitWidthLayout.getHeight() >> 1);

        int maskLayerId = 0;
        // The reflection is drawn in its own layer so the DST_IN ramp fades only the reflection,
        // not what lies under it.
        if (mirrorMode) {
            mirrorPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            mirrorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            maskLayerId = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
            if (mirrorBitmap == null) {
                // Vertical alpha ramp used to fade out the reflection
                mirrorBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                int[] temp = new int[256 * 256];
                // Rows above mirrorLevel are transparent; below it alpha rises linearly to 255 at
                // the last row. Example with mirrorLevel 55: row 155 gets (100 * 255) / 200 = 127.
                for (int row = 0; row < 256; ++row) {
                    for (int col = 0; col < 256; ++col) {
                        if (row < mirrorLevel) {
                            temp[row * 256 + col] = Color.argb(0, 255, 255, 255);
                        } else {
                            temp[row * 256 + col] = Color.argb((row - mirrorLevel) * 255 / (255 - mirrorLevel), 255, 255, 255);
                        }
                    }
                }
                mirrorBitmap.setPixels(temp, 0, mirrorBitmap.getWidth(), 0, 0, mirrorBitmap.getWidth(), mirrorBitmap.getHeight());
            }


            Matrix m = new Matrix();
            // Stretches the ramp to 1.5x the layout width and 1.4x its height and shifts it left
            // by a quarter width and up by 0.2 height, so it reaches past the layout edges; for a
            // 400x200 layout it spans x from -100 to 500.
            m.postScale(fitWidthLayout.getWidth() / (float) mirrorBitmap.getWidth() * 1.5f, fitWidthLayout.getHeight() / (float) mirrorBitmap.getHeight() * 1.4f);
            m.postTranslate(-fitWidthLayout.getWidth() * 0.25f, -fitWidthLayout.getHeight() * 0.2f);

            // Flips about the layout centre, then moves up one layout height plus mirrorY layout
            // heights, placing the reflection relative to the text.
            canvas.scale(1, -1, fitWidthLayout.getWidth() >> 1, fitWidthLayout.getHeight() >> 1);
            canvas.translate(0, -fitWidthLayout.getHeight());

            canvas.translate(0, mirrorY * fitWidthLayout.getHeight());

            if (glowSizeProgress > 0) {
                float glowProgress = glowSizeProgress;
                int alpha = glowAlpha;
                int color = glowColor;
                drawGlow(canvas, fitWidthLayout, glowProgress, alpha, color, borderSizePx, cacheBitmap, cacheCanvas, textPathCookie != null && textPathCookie.getTextPathId() != -1);
            }

            if (shadowRadius != 0) {
                // Puts shadowAlpha in the top byte over the RGB of shadowColor; shadowAlpha 128
                // with 0x123456 gives 0x80123456.
                int color = shadowAlpha << 24 | shadowColor & 0xFFFFFF;
                // Blur radius scales with the text size, with a floor of 2 px; for example
                // shadowRadius 50 at 60 px text gives 3.
                float radius = Math.max(shadowRadius / 100f * 0.1f * textPaint.getTextSize(), 2);
                textPaint.setShadowLayer(radius, shadowDx * fitWidthLayout.getWidth(), shadowDy * fitWidthLayout.getHeight(), color);
            }

            drawWithFill(canvas, fitWidthLayout, borderLayout, Math.round(borderSizePx), shadowRadius != 0);

            // The mask and the ramp are both drawn with DST_IN, so they cut the reflection's alpha
            // inside the layer.
            mirrorPaint.setAlpha(mirrorAlpha);
            if (maskBitmap != null) {
                canvas.drawBitmap(maskBitmap, maskTransform, mirrorPaint);
            }

            canvas.drawBitmap(mirrorBitmap, m, mirrorPaint);

            mirrorPaint.setAlpha(0);
            canvas.translate(0, -fitWidthLayout.getHeight() * 1.4f);

            canvas.drawBitmap(mirrorBitmap, m, mirrorPaint);
            mirrorPaint.setAlpha(255);
            // Closing the layer also undoes the mirror flip and translations, so the main pass
            // starts from the flipped and rotated canvas.
            canvas.restoreToCount(maskLayerId);
            // The shadow layer is cleared so the main pass below can set it again from scratch.
            textPaint.clearShadowLayer();
        }

        // Separate layer so the final DST_IN mask cuts only the text drawn after this point.
        int layerId = 0;
        if (maskBitmap != null) {
            layerId = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        }

        if (glowSizeProgress > 0) {
            // Glow is drawn one top inset higher so it lines up with drawWithFill, which shifts by
            // the same inset; the translate after the call restores the canvas.
            canvas.translate(0, -extraSpacing - fitWidthLayout.getTopInset());

            float glowProgress = glowSizeProgress;
            int alpha = glowAlpha;
            int color = glowColor;
            boolean convertToPath = textPathCookie != null && textPathCookie.getTextPathId() != -1;
            drawGlow(canvas, fitWidthLayout, glowProgress, alpha, color, borderSizePx, cacheBitmap, cacheCanvas, convertToPath);

            canvas.translate(0, extraSpacing + fitWidthLayout.getTopInset());
        }

        if (shadowRadius != 0) {
            int color = shadowAlpha << 24 | shadowColor & 0xFFFFFF;
            float radius = Math.max(shadowRadius / 100f * 0.1f * textPaint.getTextSize(), 2);
            textPaint.setShadowLayer(radius, shadowDx * fitWidthLayout.getWidth(), shadowDy * fitWidthLayout.getHeight(), color);
        }

        canvas.translate(0, extraSpacing);
        drawWithFill(canvas, fitWidthLayout, borderLayout, Math.round(borderSizePx), shadowRadius != 0);

        // mirrorPaint is the DST_IN paint from the mask setup, or the one from the mirror block
        // reset to alpha 255; both keep the text only where the mask has alpha.
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, maskTransform, mirrorPaint);
            canvas.restoreToCount(layerId);
        }
    }

    private float measureCharWidth(TextPaint textPaint, float borderSize) {
        // Width of "T" at the current paint settings times a fraction; drawText uses it for the
        // border and the shadow offsets.
        return borderSize * textPaint.measureText("T");
    }

    /**
     * Adjusts the layout width one pixel at a time until the same line is widest as in the layout
     * built at the cookie's original bitmap size, then rewrites textWidth and returns a layout at
     * that width.
     */
    private PathTextLayout fitLineWidth(TextPaint textPaint, SpannableString spannedText, TextPathDetails textPathDetails) {
        int newMaxLineWidth = (int) (textWidth);
        final PathTextLayout tmpLayout = new PathTextLayout(spannedText, textPaint, newMaxLineWidth, flipAlignment(alignment, flipHorizontal), lineSpacing, 0.0f, false, textPathDetails, false);
        final PathTextLayout origTmpLayout = createScaledLayout(textPaint, spannedText, textPathDetails);

        int oldMaxLineWidthIndex = LayoutUtils.getMaxLineWidthIndex(origTmpLayout);
        int currentMaxLineWidthIndex = LayoutUtils.getMaxLineWidthIndex(tmpLayout);
        try {
            // Steps down when, at the current width, the originally widest line is measured wider
            // than the currently widest one, and up otherwise.
            int sign = (tmpLayout.getLineWidth(oldMaxLineWidthIndex) > tmpLayout.getLineWidth(currentMaxLineWidthIndex)) ? -1 : 1;
            // Search bound is 1.5 times the cookie's maximum line width in view pixels; the loop
            // also stops once the width reaches 0.
            int limit = (int) (cookie.getMaxLineWidth() * viewWidth * 1.5f);
            // Each step builds a full new layout, so a width of 300 reaching a match at 340 costs
            // 40 layouts.
            while (oldMaxLineWidthIndex != currentMaxLineWidthIndex &&
                    newMaxLineWidth > 0 && newMaxLineWidth < limit) {
                newMaxLineWidth += sign;
                currentMaxLineWidthIndex = LayoutUtils.getMaxLineWidthIndex(new PathTextLayout(spannedText, textPaint, newMaxLineWidth, flipAlignment(alignment, flipHorizontal), lineSpacing, 0.0f, false, textPathDetails, false));
            }
            // No matching width in range means the cookie width is kept.
            if (oldMaxLineWidthIndex != currentMaxLineWidthIndex) {
                newMaxLineWidth = (int) textWidth;
            }
        } catch (Exception e) {
            // On any exception the cookie width is used; debug builds rethrow, other builds log
            // the sizes, font and line data with the exception.
            newMaxLineWidth = (int) textWidth;
            if (AppCore.isDebugEnabled())
                throw e;

            final Map<String, Object> args = new LinkedHashMap<>();
            args.put("text", spannedText);
            args.put("textWidth", textWidth);
            args.put("originalTextWidth", cookie.getWidth() * cookie.getBmpWidth());
            args.put("bmpWidth", cookie.getBmpWidth());
            args.put("bmpHeight", cookie.getBmpHeight());
            args.put("w1", width);
            args.put("h1", height);
            args.put("fontId", fontId);
            args.put("fontSize", fontPx);
            args.put("originalFontSize", cookie.getFontSize() * cookie.getBmpHeight());
            args.put("linesCount", linesCount);
            args.put("originalLinesCount", origTmpLayout.getLineCount());
            args.put("scaleX", scaleX);
            args.put("mLetterSpaceMultiplier", letterSpacing);
            args.put("mLineSpaceMultiplier", lineSpacing);
            args.put("originalMaxLineWidthIndex", oldMaxLineWidthIndex);
            args.put("currentMaxLineWidthIndex", currentMaxLineWidthIndex);
            Exception ex = new Exception("TextAlgorithm.fixMaxLineWidthIndex", e);
            Logger2.logException(ex, args.toString());
        }
        // Later shader sizes and the bounding box in drawText read this fitted width.
        textWidth = newMaxLineWidth;
        return new PathTextLayout(spannedText, textPaint, newMaxLineWidth, flipAlignment(alignment, flipHorizontal), lineSpacing, 0.0f, false, textPathDetails, false);
    }

    /**
     * Layout at the cookie's own bitmap size; for example font size 0.05 of bmpHeight 2000 is 100
     * px and width 0.5 of bmpWidth 1500 is 750 px.
     */
    private PathTextLayout createScaledLayout(TextPaint textPaint, SpannableString spannedText, TextPathDetails textPathDetails) {
        TextPaint newPaint = new TextPaint(textPaint);
        newPaint.setTextSize(cookie.getFontSize() * cookie.getBmpHeight());
        return new PathTextLayout(spannedText, newPaint, (int) (cookie.getWidth() * cookie.getBmpWidth()), flipAlignment(alignment, flipHorizontal), lineSpacing, 0.0f, false, textPathDetails, false);
    }

    private SpannableString buildSpannedText() {
        // Copies the text into a SpannableString; emoji ranges are found on that copy.
        SpannableString spannedText = new SpannableString(text.subSequence(0, text.length()));
        final List<EmojiParser.UnicodeCandidate> emojiRanges = EmojiCandidates.find(spannedText.toString());

        // In vertical mode charColors keys count characters rather than string indexes. Example:
        // "A\nB" colors A with key 0 and B with key 1, while "A\n\nB" gives B key 2, because the
        // first of two line breaks also takes a key.
        if (vertical) {
            Set<Integer> startIndexes = new HashSet<>();
            Set<Integer> endIndexes = new HashSet<>();
            for (EmojiParser.UnicodeCandidate emojiRange : emojiRanges) {
                // Every index of an emoji except its last goes to startIndexes and the last to
                // endIndexes, so one span covers the emoji from its first to its last char.
                for (int i = emojiRange.getEmojiStartIndex(); i < emojiRange.getFitzpatrickEndIndex() - 1; i++) {
                    startIndexes.add(i);
                }
                endIndexes.add(emojiRange.getFitzpatrickEndIndex() - 1);
            }
            char[] textArray = text.toCharArray();
            int lineCount = 0;
            int startIndex = -1;
            for (int i = 0; i < text.length(); i++) {
                if (textArray[i] != '\n') {
                    // Inside an emoji no char color is applied, yet lineCount still advances for
                    // each of its chars.
                    if (startIndexes.contains(i) && startIndex == -1) {
                        startIndex = i;
                    } else if (endIndexes.contains(i)) {
                        if (startIndex == -1) {
                            startIndex = i;
                        }
                        spannedText.setSpan(new ForegroundColorSpan(Color.BLACK), startIndex, i + 1, 0);
                        startIndex = -1;
                    } else if (charColors != null && charColors.containsKey(lineCount)) {
                        spannedText.setSpan(new ForegroundColorSpan(toArgbWithAlpha(colorAlpha, charColors.get(lineCount))), i, i + 1, 0);
                    }
                } else if (i >= textArray.length - 2 || textArray[i + 1] != '\n') {
                    // A single line break only separates characters of vertical text
                    continue;
                }
                lineCount++;
            }
        } else {
            // In horizontal mode keys are string indexes; keys at or past the text length are
            // skipped.
            if (charColors != null) {
                for (Integer key : charColors.keySet()) {
                    if (key < spannedText.length()) {
                        spannedText.setSpan(new ForegroundColorSpan(toArgbWithAlpha(colorAlpha, charColors.get(key))), key, key + 1, 0);
                    }
                }
            }

            // Emoji ranges get a black span, set after the color spans.
            if (!emojiRanges.isEmpty()) {
                for (EmojiParser.UnicodeCandidate range : emojiRanges) {
                    spannedText.setSpan(new ForegroundColorSpan(Color.BLACK), range.getEmojiStartIndex(), range.getFitzpatrickEndIndex(), 0);
                }
            }
        }
        return spannedText;
    }

    /**
     * Keeps only the RGB of color and uses the given alpha; alpha 0x80 with 0xFF336699 gives
     * 0x80336699.
     */
    private int toArgbWithAlpha(int alpha, int color) {
        int r = (color >> 16) & 0x0000FF;
        int g = (color >> 8) & 0x0000FF;
        int b = (color) & 0x0000FF;
        return alpha << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Returns a height-to-width ratio, not pixels, which the callers multiply by the line width to
     * size gradient bitmaps.
     */
    private float measureLineHeight(Paint paint, String[] lines, float w, float h) {
        float lineHeight = 0.0f;
        Rect mTmpBounds = new Rect();
        for (String line : lines) {
            paint.getTextBounds(line, 0, line.length(), mTmpBounds);
            float n = mTmpBounds.height();
            lineHeight = Math.max(lineHeight, n);
        }
        // Modern rendering ignores the measured bounds and uses 1.2 times the layout height over
        // w; h 200 and w 400 give 0.6. Otherwise the tallest line's bounds times 1.5 over w is
        // used.
        if (FeatureFlags.isModernRendering()) {
            lineHeight = h * 1.2f / w;
        } else {
            lineHeight = lineHeight * 1.5f / w;
        }
        return lineHeight;
    }

    private void fillBackgroundPixels(Bitmap bmp, int x, int y, int w, int h) {
        setPixelRows(bmp, x, y, w, h);
    }

    private void readBackgroundPixels(Bitmap bmp, int x, int y, int w, int h) {
        readPixelRows(bmp, x, y, w, h);
    }

    /**
     * Copies the buffer into the bitmap one row at a time, with the buffer stride viewWidth,
     * clipping rows and columns to the view; returns without copying when sourcePixels is null.
     */
    private void setPixelRows(Bitmap bmp, int x, int y, int w, int h) {
        if (sourcePixels == null) {
            return;
        }
        int k = Math.min(h, viewHeight - y);
        int l = Math.min(w, viewWidth - x);
        for (int lTop = 0; lTop < k; lTop++) {
            int offset = (lTop + y) * viewWidth + x;
            bmp.setPixels(sourcePixels, offset, w, 0, lTop, l, 1);
        }
    }

    /**
     * Reverse of setPixelRows: writes each bitmap row back into sourcePixels at the same offsets.
     */
    private void readPixelRows(Bitmap bmp, int x, int y, int w, int h) {
        int k = Math.min(h, viewHeight - y);
        int l = Math.min(w, viewWidth - x);
        for (int lTop = 0; lTop < k; lTop++) {
            int offset = (lTop + y) * viewWidth + x;
            bmp.getPixels(sourcePixels, offset, w, 0, lTop, l, 1);
        }
    }

    @Override
    public void run() {
        // Any Throwable from rendering, errors included, goes to the listener; with no listener it
        // is dropped.
        try {
            renderText();
        } catch (Throwable e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * Draws the layout thickened and blurred in the glow color, shifted by the border width. The
     * shift is undone at the end. The glow is drawn once directly, and again through
     * drawLayoutScaled when EmojiParser.extractEmojis(...) is non-empty.
     */
    public static void drawGlow(Canvas canvas, PathTextLayout textLayout, float glowSizePercent,
                                 int glowAlpha, int glowColor, float borderSize, Bitmap cacheBitmap, Canvas cacheCanvas, boolean convertToPath) {
        // Shift by the border width so the glow sits where drawWithFill draws the text; undone at
        // the end.
        canvas.translate(borderSize, borderSize);
        TextPaint glowPaint = textLayout.getPaint();
        float relativeSize = relativeSize(glowSizePercent, glowPaint);
        TextPaint tmp = new TextPaint();
        tmp.set(glowPaint);
        tmp.setStyle(Paint.Style.FILL_AND_STROKE);
        float radius = relativeSize / 2f;
        tmp.setColor(glowColor);
        // glowAlpha is divided by 1.25 and multiplied by 2.55; 100 gives 204.
        tmp.setAlpha((int) Math.round((glowAlpha / 1.25f) * 2.55f));
        // Example: size 50 at 80 px text gives relativeSize 20, so a 10 px stroke with a blur
        // radius of about 3.3.
        tmp.setStrokeWidth(radius);
        tmp.setMaskFilter(new BlurMaskFilter(radius / 3, BlurMaskFilter.Blur.NORMAL));
        // Built from the plain string, so char-color spans are dropped and every character takes
        // the glow color; wrap width, alignment, spacing and path details come from the source
        // layout.
        final PathTextLayout glowLayout = new PathTextLayout(textLayout.getText().toString(), tmp, textLayout.getEllipsizedWidth(),
                textLayout.getAlignment(), textLayout.getSpacingMultiplier(), textLayout.getSpacingAdd(), false, textLayout.getPathDetails(), false);
        glowLayout.autoFit = false;
        glowLayout.setMaxWidth(Math.round(borderSize));
        glowLayout.draw(canvas);
        if (!EmojiParser.extractEmojis(textLayout.getText().toString()).isEmpty()) {
            drawLayoutScaled(canvas, glowLayout, cacheBitmap, cacheCanvas, convertToPath);
        }
        canvas.translate(-borderSize, -borderSize);
    }

    public static void drawLayoutScaled(Canvas c, StaticLayout layout, Bitmap cacheTextBitmap,
                                        Canvas cacheTextCanvas, boolean convertToPath) {
        // Draws the layout directly unless its effective size (text size times the larger of
        // scaleX and 1) is above 240 or convertToPath is set; then it draws into a downscaled
        // offscreen bitmap and scales that back up.
        float textSize = layout.getPaint().getTextSize();
        if (convertToPath) {
            // For path text the size used is at least the shorter layout side, which usually sends
            // it down the bitmap branch with a smaller scale.
            textSize = Math.max(textSize, Math.min(layout.getWidth(), layout.getHeight()));
        }
        if (Math.max(layout.getPaint().getTextScaleX(), 1.0f) * textSize > 240.0f || convertToPath) {
            // Large text is drawn into a downscaled bitmap and scaled back up
            float scale = 240.0f / (Math.max(layout.getPaint().getTextScaleX(), 1.0f) * textSize);
            float padding = textSize * scale / 2;
            if (convertToPath) {
                padding *= 1.5f;
            }
            int tmpClipRectWidth = (int) (layout.getWidth() * scale + padding * 2);
            int tmpClipRectHeight = (int) (layout.getHeight() * scale + padding * 2);
            // A bitmap created here is assigned only to the parameter, so it stays local to this
            // call.
            if (cacheTextBitmap == null || cacheTextBitmap.getWidth() < tmpClipRectWidth || cacheTextBitmap.getHeight() < tmpClipRectHeight) {
                cacheTextBitmap = Bitmap.createBitmap(tmpClipRectWidth, tmpClipRectHeight, Bitmap.Config.ARGB_8888);
                cacheTextCanvas = new Canvas(cacheTextBitmap);
            }
            if (AppConstants.FULL_VERSION) {
                Paint p = new Paint();
                p.setColor(Color.RED);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(2);

                cacheTextCanvas.drawRect(0, 0, tmpClipRectWidth, tmpClipRectHeight, p);
            }

            // Layout is drawn at the reduced scale, offset by the padding so strokes and blur near
            // the edges fit.
            cacheTextCanvas.save();
            cacheTextCanvas.translate(padding, padding);
            cacheTextCanvas.scale(scale, scale);
            layout.draw(cacheTextCanvas);
            cacheTextCanvas.restore();

            int saveCount = c.save();
            // Scaling by 1 / scale and drawing at -padding puts the bitmap back at layout size;
            // with scale 0.5 and padding 120 it lands at -240 in layout units.
            c.scale(1 / scale, 1 / scale);
            c.drawBitmap(cacheTextBitmap, -padding, -padding, null);
            c.restoreToCount(saveCount);
        } else {
            layout.draw(c);
        }
    }

    private static float relativeSize(float size, Paint mPaint) {
        // Example: size 50 at 80 px text gives 50 * 80 / 200 = 20 px.
        return size * mPaint.getTextSize() / 200.0f;
    }

    /**
     * Swaps NORMAL and OPPOSITE when flipped horizontally, because drawText mirrors the canvas and
     * the swap keeps lines on the edge the user chose; CENTER and the unflipped case pass through.
     */
    public static Layout.Alignment flipAlignment(Layout.Alignment alignment, boolean flipHorizontal) {
        if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            if (flipHorizontal) {
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
            }
        } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
            if (flipHorizontal) {
                alignment = Layout.Alignment.ALIGN_NORMAL;
            }
        }
        return alignment;
    }

    public static float getExtraSpacing(StaticLayout textLayout, float lineSpaceMultiplier) {
        // Returns 0 for any input, so every extraSpacing term in drawText and drawShapeBackground
        // adds nothing.
        return 0;
    }

    private TextPaint createStrokePaint(TextPaint textPaint) {
        // Copy of the fill paint, so typeface, letter spacing and color carry over unless replaced
        // below.
        final TextPaint borderPaint = new TextPaint(textPaint);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        // Stroke width is borderSize times fontPx, for example 0.1 * 60 = 6 px; a zero width makes
        // drawLayerWithEffects skip the border draw.
        if (borderSize > 0) {
            // The border color is used only when neither a border texture nor a border gradient
            // supplies a shader.
            if (borderTextureId == -1 && borderGradientId == -1) {
                borderPaint.setColor(borderColor);
            }
            borderPaint.setStrokeWidth(borderSize * fontPx);
        } else {
            borderPaint.setStrokeWidth(0.0f);
        }
        borderPaint.setTextSize(fontPx);
        borderPaint.setTextScaleX(scaleX);
        // borderShader is still null when drawText first builds this paint; drawText sets the
        // shader and alpha again afterwards.
        borderPaint.setShader(borderShader);
        borderPaint.setAlpha(borderAlpha);
        return borderPaint;
    }

    /**
     * Path text gets a shader from the layout itself at the gradient's default angle; straight
     * text gets a repeating gradient bitmap.
     */
    private void applyBorderShader(StaticLayout fitWidthLayout, float maxLineWidthValue, float lineHeightScale) {
        final GradientInfo gradientInfo = GradientManager.getInstance().getGradientTexture(borderGradientId).getGradient();

        if (textPathCookie != null && textPathCookie.getTextPathId() != -1) {
            borderShader = GradientRenderer.createLayoutShader(fitWidthLayout, gradientInfo.getDefaultAngle(), gradientInfo.getColors());
        } else {
            // Example: fontPx 60, borderSize 0.1 and a 400 px line give a 412 px wide bitmap, and
            // with lineHeightScale 0.6 a height of 247.
            int bitmapWidth = (int) (fontPx * 2 * borderSize + maxLineWidthValue);
            int bitmapHeight = (int) ((maxLineWidthValue + fontPx * 2 * borderSize) * lineHeightScale);
            final Bitmap bitmap = GradientRenderer.renderSafe(bitmapWidth, bitmapHeight, gradientInfo, null);
            // When rendering fails borderShader stays as it was, and the border falls back to the
            // paint color.
            if (bitmap != null) {
                borderShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }

    private void applyBorderTexture() {
        // An unavailable id is replaced by the first source texture, and the field keeps that
        // replacement.
        if (!TextureRepository.isAvailable(borderTextureId)) {
            borderTextureId = TextureRepository.getSourceIds()[0];
        }
        final Bitmap bitmap = TextureRepository.getInstance().getBitmap(borderTextureId);
        // Textures are scaled by view width over the cookie's bitmap width; 540 / 1080 halves a
        // 256 px texture to 128.
        float ratio = viewWidth / (float) bmpWidth;
        final Bitmap scaleBitmap = ratio == 1.0f ? bitmap : Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio), (int) (bitmap.getHeight() * ratio), true);
        if (scaleBitmap != null) {
            borderShader = new BitmapShader(scaleBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    private void applyTextureShader() {
        if (!TextureRepository.isAvailable(textureId)) {
            textureId = TextureRepository.getSourceIds()[0];
        }
        final Bitmap bitmap = TextureRepository.getInstance().getBitmap(textureId);
        Bitmap resultBitmap = bitmap;
        // Custom textures are rotated by their photo's orientation before use.
        if (TextureRepository.isCustomId(textureId)) {
            int rotation = OrientationUtils.getRotationDegrees(TextureRepository.getInstance().getTexture(textureId).getPhotoPath());
            resultBitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
        }
        if (resultBitmap != null) {
            // The texture size is kept because drawWithFill fits the shader matrix to it.
            textureWidth = resultBitmap.getWidth();
            textureHeight = resultBitmap.getHeight();
            fillShader = new BitmapShader(resultBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    /**
     * Fills fillShader with a repeating gradient bitmap as wide as the longest line; nothing is
     * set when that width or the computed height is not positive.
     */
    private void applyFillGradient(float maxLineWidthValue, float layoutHeight, float lineHeightScale) {
        final GradientInfo gradientInfo = GradientManager.getInstance().getGradientTexture(gradientId).getGradient();
        if (textPathCookie != null && textPathCookie.getTextPathId() != -1) {
            // For path text the height is twice the layout height, since heightScale times the
            // width cancels back to layoutHeight * 2; a 200 px layout gives 400.
            float heightScale = layoutHeight * 2 / maxLineWidthValue;
            if (maxLineWidthValue > 0) {
                float bitmapHeight = heightScale * maxLineWidthValue;
                if (bitmapHeight > 0) {
                    final Bitmap bitmap = GradientRenderer.renderSafe((int) maxLineWidthValue, (int) bitmapHeight, gradientInfo, null);
                    if (bitmap != null) {
                        fillShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    }
                }
            }
        } else if (maxLineWidthValue > 0) {
            // For straight text the height is the measureLineHeight ratio times the width, for
            // example 0.6 * 400 = 240.
            float bitmapHeight = lineHeightScale * maxLineWidthValue;
            if (bitmapHeight > 0) {
                final Bitmap bitmap = GradientRenderer.renderSafe((int) maxLineWidthValue, (int) bitmapHeight, gradientInfo, null);
                if (bitmap != null) {
                    fillShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }
            }
        }
    }

    private void loadBackgroundBitmap() {
        if (!TextureRepository.isAvailable(backgroundTextureId)) {
            backgroundTextureId = TextureRepository.getSourceIds()[0];
        }
        final Bitmap bitmap = TextureRepository.getInstance().getBitmap(backgroundTextureId);
        backgroundBitmap = bitmap;
        // A missing texture switches the draw type to COLOR so drawShapeBackground draws a plain
        // shape.
        if (backgroundBitmap == null) {
            drawType = DrawFigureBgHelper.DrawType.COLOR;
        } else {
            float ratio = viewWidth / (float) bmpWidth;
            // At a ratio of exactly 1 the loaded bitmap is used unscaled.
            if (ratio == 1.0f) return;

            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio), (int) (backgroundBitmap.getHeight() * ratio), true);
            if (scaledBitmap != bitmap) {
                backgroundBitmap = scaledBitmap;
            }
        }
    }

    /**
     * Draws the shape or speech-bubble background rotated about centerX and centerY and records
     * its bounds in backgroundBounds. Nothing is drawn when the shape is NONE, unless the draw
     * type is SVG.
     */
    private void drawShapeBackground(Canvas canvas, float w, float h, float borderSize, float maxLineWidth, float lineSpace) {
        if (shapeType == DrawFigureBgHelper.ShapeType.NONE && (drawType != DrawFigureBgHelper.DrawType.SVG)) {
            return;
        }
        Canvas c = canvas;
        Bitmap bitmap = null;
        // With a pixel buffer the background is drawn on a full-view bitmap seeded with the
        // current pixels, which is then drawn onto the canvas at 0, 0; without one it is drawn on
        // the canvas inside save and restore.
        if (sourcePixels != null) {
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            c = new Canvas(bitmap);
            c.rotate(rotateAngle, centerX, centerY);
            fillBackgroundPixels(bitmap, 0, 0, viewWidth, viewHeight);
        } else {
            canvas.save();
            canvas.rotate(rotateAngle, centerX, centerY);
        }
        // Padding scales with the height passed in; 0.2 of 250 px gives 50 px on every side.
        float bgWidth = backgroundPadding * h;

        if (drawType == DrawFigureBgHelper.DrawType.SVG) {
            try {
                final SvgBubble bubble = BubbleRepository.getInstance().getBubble(bubbleId);
                if (bubble != null) {
                    final SvgCookies cookies;
                    // Bubble fill, alpha, border and glow settings are applied to the loaded SVG
                    // before drawing.
                    cookies = new SvgCookies(0, bubbleColor);
                    cookies.setAlpha(bubbleColorAlpha);
                    cookies.setBorder(bubbleBorderColor, (int) bubbleBorderSize);
                    cookies.setGlowColor(bubbleGlowColor);
                    cookies.setGlowAlpha(bubbleGlowAlpha);
                    cookies.setGlowSize(bubbleGlowSize);

                    SvgDocument bubbleDocument = SvgLoader.load(AppCore.getAppContext().getResources(),
                            bubble.getResId());
                    bubbleDocument.applyCookies(cookies);

                    SvgDocument maskDocument = SvgLoader.load(AppCore.getAppContext().getResources(),
                            bubble.getMaskId());

                    RectF rect = new RectF(centerX + maxLineWidth,
                            centerY, centerX + w + lineSpace, centerY + h + borderSize);
                    DrawFigureBgHelper.drawPictureFlipped(c, rect, bubbleDocument.getPicture(),
                            maskDocument, bubbleFlipHorizontal, bubbleFlipVertical);
                    backgroundBounds.set(DrawFigureBgHelper.fitPictureBounds(rect, maskDocument));
                }
            } catch (Resources.NotFoundException e) {
                drawType = DrawFigureBgHelper.DrawType.COLOR;
            }
        }
        if (drawType != DrawFigureBgHelper.DrawType.SVG) {
            // Shape rectangle is the text box grown by bgWidth on each side and shifted by the
            // width and spacing arguments passed in.
            RectF rect = new RectF(
                    centerX - bgWidth + maxLineWidth, centerY - bgWidth,
                    centerX + w + bgWidth + lineSpace, centerY + h + bgWidth + borderSize);


            RectF bgRect = DrawFigureBgHelper.drawFigure(c, shapeType, bitmap, rect,
                    new Rect(0, 0, viewWidth, viewHeight), rotateAngle,
                    centerX, centerY, drawType, backgroundBitmap, backgroundBlurRadius,
                    backgroundColor, backgroundOpacity, thickness, vertical);
            backgroundBounds.set(bgRect);
        }
        // Cleared after one use; loadBackgroundBitmap must run again before the next background
        // draw.
        backgroundBitmap = null;
        if (sourcePixels != null && bitmap != null) {
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, bitmapPaint);
        } else {
            c.restore();
        }
    }

    /**
     * Draws the border layer and then the fill for one layout, setting textured, gradient or plain
     * fill. The canvas moves by the border width and up by the top inset; only the inset move is
     * undone at the end.
     */
    private void drawWithFill(Canvas canvas, TextLayoutBase textLayout, StaticLayout borderLayout, int borderSize, boolean drawShadow) {
        boolean hasEmoji = !EmojiParser.extractEmojis(textLayout.getText().toString()).isEmpty();
        StaticLayout bordersForEmoji = null;
        if (hasEmoji) {
            bordersForEmoji = createBorderLayout(textLayout);
        }
        canvas.translate(borderSize, borderSize);
        canvas.translate(0, -textLayout.getTopInset());
        final TextPaint textPaint = textLayout.getPaint();
        int alpha = textPaint.getAlpha();

        // Border goes into its own layer because drawLayerWithEffects clears the fill area with
        // CLEAR, which must not erase what lies beneath.
        if (borderLayout != null && this.borderSize > 0 && borderAlpha > 0) {
            canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
            // Flat fill means a border gradient on straight text, which drawLayerWithEffects
            // positions line by line.
            boolean flatFill = borderGradientId != -1 && (textPathCookie == null || textPathCookie.getTextPathId() == -1);
            drawLayerWithEffects(canvas, textLayout, borderLayout, borderSize, flatFill, cacheBitmap, cacheCanvas, textPathCookie != null && textPathCookie.getTextPathId() != -1, drawShadow);
            canvas.restore();
        }

        if (fillShader == null) {
            // With no fill shader the layout is drawn only if the paint color has alpha or
            // per-character colors exist.
            if (Color.alpha(textPaint.getColor()) != 0 || charColors != null) {
                textLayout.draw(canvas);
            }
            if (hasEmoji) {
                drawLayoutScaled(canvas, bordersForEmoji, cacheBitmap, cacheCanvas, textPathCookie != null && textPathCookie.getTextPathId() != -1);
            }
        } else {
             // Texture ids in these ranges are scaled by shaderScale about the texture centre,
             // cover-fitted to the layout and offset. Example: a 400x200 layout over a 100x100
             // texture gives ratio 4.
             if (TextureRepository.isCustomId(textureId)  || TextureRepository.isSourceId(textureId) || TextureRepository.isInPackRange(textureId)) {
                Matrix matrix = new Matrix();
                matrix.preScale(shaderScale, shaderScale, textureWidth / 2.0f, textureHeight / 2.0f);
                float ratio = Math.max(textLayout.getWidth() / (float) textureWidth, textLayout.getHeight() / (float) textureHeight);
                matrix.postScale(ratio, ratio);
                matrix.postTranslate(shaderXOffset, shaderYOffset);
                fillShader.setLocalMatrix(matrix);
            } else if (TextureRepository.isBelowUserRange(textureId)) {
                final Matrix matrix = new Matrix();
                float scale = viewWidth / (float) bmpWidth;
                matrix.preScale(scale, scale);
                fillShader.setLocalMatrix(matrix);
            }

            final Shader oldShader = textPaint.getShader();
            textPaint.setAlpha(fillAlpha);
            // With a shadow, the text is first drawn with the previous shader and the shadow
            // layer, then the shadow is removed so the textured pass below draws without it.
            if (shadowRadius != 0) {
                textLayout.draw(canvas);
                textPaint.setShadowLayer(0, 0, 0, 0);
            }
            textPaint.setShader(fillShader);

            if (gradientId != -1 && (textPathCookie == null || textPathCookie.getTextPathId() == -1)) {
                // One matrix for the whole layout. Example: a 400x200 layout with 2 lines gives dy
                // 100, rx 1.25 + 0.2 = 1.45, and a shift of -50, -25.
                if (FeatureFlags.isModernRendering()) {
                    final Matrix matrix = new Matrix();
                    int dy = textLayout.getHeight() / textLayout.getLineCount();
                    float rx = (textLayout.getWidth() + dy) / (float) textLayout.getWidth();
                    rx += 0.2f;
                    matrix.preScale(rx, rx);

                    float deltaX = -dy * 0.5f;
                    float deltaY = -dy * 0.25f;
                    matrix.postTranslate(deltaX, deltaY);
                    fillShader.setLocalMatrix(matrix);

                    textLayout.draw(canvas);
                    if (hasEmoji) {
                        drawLayoutScaled(canvas, bordersForEmoji, cacheBitmap, cacheCanvas, textPathCookie != null && textPathCookie.getTextPathId() != -1);
                    }
                } else {
                    boolean done = false;
                    try {
                        // Draw line by line so the gradient is positioned for each line
                        final Matrix matrix = new Matrix();
                        // Layout.drawText(Canvas, int, int) is looked up by reflection to draw one
                        // line at a time; if the lookup or a call throws, the whole layout is
                        // drawn at once below.
                        final Class<?> layoutClass = Class.forName("android.text.Layout");
                        final Method method = layoutClass.getMethod("drawText", Canvas.class, int.class, int.class);
                        final int h = textLayout.getHeight() / textLayout.getLineCount();
                        float rx = (textLayout.getWidth() + h) / (float) textLayout.getWidth();
                        for (int i = 0; i < textLayout.getLineCount(); i++) {
                            float scale = rx + 0.2f;
                            matrix.preScale(scale, scale);
                            float deltaY = textLayout.getLineTop(i) - h * 0.25f;
                            float deltaX = -h * 0.5f;
                            matrix.postTranslate(deltaX, deltaY);
                            fillShader.setLocalMatrix(matrix);
                            method.invoke(textLayout, canvas, i, i);
                            // Undoing in this order returns the matrix to identity: the inverse
                            // pre-scale cancels the scale and the negative post-translate cancels
                            // the shift, so each line starts fresh.
                            float ir = 1.0f / scale;
                            matrix.preScale(ir, ir);
                            matrix.postTranslate(-deltaX, -deltaY);
                        }
                        if (hasEmoji) {
                            drawLayoutScaled(canvas, bordersForEmoji, cacheBitmap, cacheCanvas, textPathCookie != null && textPathCookie.getTextPathId() != -1);
                        }
                        done = true;
                    } catch (Exception ignored) {
                        // ignore
                    }
                    if (!done) {
                        textLayout.draw(canvas);
                        if (hasEmoji) {
                            drawLayoutScaled(canvas, bordersForEmoji, cacheBitmap, cacheCanvas, textPathCookie != null && textPathCookie.getTextPathId() != -1);
                        }
                    }
                }
            } else {
                // Gradient on path text: the shader is doubled and shifted left by half the width
                // and up by the full height; a texture on path text keeps the matrix set above.
                if (gradientId != -1) {
                    final Matrix matrix = new Matrix();
                    matrix.postScale(2, 2);
                    float deltaX = -textLayout.getWidth() * 0.5f;
                    float deltaY = -textLayout.getHeight();
                    matrix.postTranslate(deltaX, deltaY);
                    fillShader.setLocalMatrix(matrix);
                }
                textLayout.draw(canvas);
                if (hasEmoji) {
                    drawLayoutScaled(canvas, bordersForEmoji, cacheBitmap, cacheCanvas, textPathCookie != null && textPathCookie.getTextPathId() != -1);
                }
            }

            // Shader and alpha are put back because the paint belongs to the layout and is reused
            // by the mirror and main passes.
            textPaint.setShader(oldShader);
        }
        textPaint.setAlpha(alpha);
        canvas.translate(0, textLayout.getTopInset());
    }

    /**
     * Draws text and border into the caller's layer and then clears the text shape with CLEAR,
     * leaving only the stroke outside the glyphs. The caller must open a layer first and restore
     * it afterwards, which also undoes the translate in the emoji branch.
     */
    public static void drawLayerWithEffects(Canvas canvas, StaticLayout textLayout, StaticLayout borderLayout, int borderSize, boolean flatFill, Bitmap cacheTextBitmap, Canvas cacheTextCanvas, boolean isScale, boolean isForegroundShader) {
        String text = textLayout.getText().toString();
        boolean hasEmoji = !EmojiParser.extractEmojis(text).isEmpty();
        final Paint textPaint = textLayout.getPaint();
        final int oldColour = textPaint.getColor();
        int alpha = textPaint.getAlpha();
        // The first draw uses the paint as passed, including any shadow layer, so the shadow is
        // drawn with the border.
        textLayout.draw(canvas);
        // The extra pass runs with paint alpha 0, and only when EmojiParser.extractEmojis(...) is non-empty and the
        // caller passed true.
        if (hasEmoji && isForegroundShader) {
            textPaint.setAlpha(0);
            drawLayoutScaled(canvas, textLayout, cacheTextBitmap, cacheTextCanvas, isScale);
        }
        // The shadow is removed and color and alpha restored before the border and the clearing
        // pass.
        textPaint.setShadowLayer(0, 0, 0, 0);
        textPaint.setColor(oldColour);
        textPaint.setAlpha(alpha);
        // A zero stroke width, set by createStrokePaint when there is no border, skips the border
        // draw.
        if (borderLayout.getPaint().getStrokeWidth() > 0) {
            if (flatFill) {
                if (FeatureFlags.isModernRendering()) {
                    Shader shader = borderLayout.getPaint().getShader();
                    if (shader != null) {
                        Matrix matrix = new Matrix();
                        // Example: a 400x200 layout gives rx 1.5 + 0.1 = 1.6 and a left shift of
                        // 100.
                        float rx = (textLayout.getWidth() + textLayout.getHeight()) / (float) textLayout.getWidth();
                        rx += 0.1f;
                        matrix.preScale(rx, rx);

                        float deltaX = -textLayout.getHeight() * 0.5f;
                        float deltaY = 0;
                        matrix.postTranslate(deltaX, deltaY);
                        shader.setLocalMatrix(matrix);
                    }
                    borderLayout.draw(canvas);
                } else {
                    boolean done = false;
                    try {
                        // Draw line by line so the gradient is positioned for each line
                        final Shader shader = borderLayout.getPaint().getShader();
                        final Matrix matrix = new Matrix();
                        // Starts from the shader's current matrix moved back by the border width;
                        // each pass adds scale and shift and the two undo steps at its end return
                        // the matrix to that start.
                        shader.getLocalMatrix(matrix);
                        matrix.postTranslate(-borderSize, -borderSize);

                        final Class<?> layoutClass = Class.forName("android.text.Layout");
                        final Method method = layoutClass.getMethod("drawText", Canvas.class, int.class, int.class);
                        final int h = textLayout.getHeight() / textLayout.getLineCount();
                        float rx = (textLayout.getWidth() + h) / (float) textLayout.getWidth();
                        for (int i = 0; i < borderLayout.getLineCount(); i++) {
                            float scale = rx + 0.1f;
                            matrix.preScale(scale, scale);

                            float deltaX = -h * 0.5f;
                            float deltaY = borderLayout.getLineTop(i);
                            matrix.postTranslate(deltaX, deltaY);
                            shader.setLocalMatrix(matrix);
                            method.invoke(borderLayout, canvas, i, i);
                            float ir = 1.0f / scale;
                            matrix.preScale(ir, ir);
                            matrix.postTranslate(h * 0.5f, -deltaY);
                        }
                        done = true;
                    } catch (Exception ignored) {
                        // ignore
                    }
                    if (!done) {
                        borderLayout.draw(canvas);
                    }
                }
            } else {
                borderLayout.draw(canvas);
            }
        }

        final Paint paint = textLayout.getPaint();
        final Xfermode oldXferMode = paint.getXfermode();
        // The fill shape is drawn with CLEAR, so whatever the text covers in the layer becomes
        // transparent.
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint.setXfermode(mode);
        if (hasEmoji) {
            final Path mPath = new Path();
            // Emoji text is cleared as per-line glyph paths instead; this shift by text size plus
            // ascent (negative) moves those paths up, for example 60 + (-55) gives a 5 px shift.
            canvas.translate(0, -(textLayout.getPaint().getTextSize() + textLayout.getPaint().getFontMetrics().ascent));
            String[] lines = text.split("\n");
            Paint.FontMetrics fontMetrics = textLayout.getPaint().getFontMetrics();
            float lineHeight = (fontMetrics.descent - fontMetrics.ascent);
            // Blank lines are skipped but still advance i, so line i of the split text is placed
            // at layout line i's left edge and at i line heights times the spacing multiplier.
            for (int i = 0; i < lines.length; i++) {
                if (!TextUtils.isEmpty(lines[i].trim())) {
                    float lineLeft = textLayout.getLineLeft(i);
                    float top = i * lineHeight * textLayout.getSpacingMultiplier();
                    canvas.translate(lineLeft, top);
                    textLayout.getPaint().getTextPath(lines[i], 0, lines[i].length(), 0, textLayout.getPaint().getTextSize(), mPath);
                    mPath.close();
                    canvas.drawPath(mPath, textLayout.getPaint());
                    canvas.translate(-lineLeft, -top);
                }
            }
        } else {
            textLayout.draw(canvas);
        }
        // The old transfer mode is put back so later draws with this paint are normal.
        paint.setXfermode(oldXferMode);
    }

}
