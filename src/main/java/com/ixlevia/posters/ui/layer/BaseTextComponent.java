/*
 * Holds the shared state of a text layer on a canvas: the text in a StringBuffer, its bounds, a
 * TextPaint, and its colors, shadow, stroke, spacing, scale and transform. Subclasses supply
 * layout, drawing, touch handling and the exchange of a cookie of type C, which is a
 * BaseTextCookie. Static helpers turn slider progress into letter spacing and scale, and turn a
 * 0..100 scale into a pixel text size running from MIN_TEXT_SIZE up to a maximum. As an
 * Observable, the component reports changes through notifyChange. Most setters only store a field,
 * and the apply methods are left to subclasses.
 */
package com.ixlevia.posters.ui.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.MotionEvent;

import app.resources.DimenRes;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PolygonShape;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper;
import com.ixlevia.telmelix.utils.SoftKeyboardWatcher;
import com.ixlevia.telmelix.utils.extensions.TextCaseKtKt;
import com.ixlevia.posters.data.cookie.BaseTextCookie;

import java.util.Observable;
import java.util.UUID;

import listeners.TextStyleListener;

public abstract class BaseTextComponent<C extends BaseTextCookie> extends Observable implements SoftKeyboardWatcher.KeyboardStateListener {

    /**
     * Computed once, at class initialization, from the application context's resources with
     * getDimensionPixelSize, so it is a whole number of pixels. AppCore must already supply a
     * context when this class first loads.
     */
    public static final int DEFAULT_PADDING = AppCore.getAppContext().getResources().getDimensionPixelSize(DimenRes.DP_6_SCALED);

    protected final Context context;
    /**
     * Holds the editable text; getText returns a String snapshot of it, and getCaseState2 inspects
     * it directly.
     */
    protected final StringBuffer textBuffer;
    protected int offsetX;
    protected int offsetY;
    protected boolean enabled = true;
    protected boolean selected;
    protected boolean scalable = false;
    protected boolean editable = false;
    protected boolean visible;
    protected int textAlign = 0;

    protected int textColor = Color.WHITE;
    /**
     * Starts at -1. setShadowIndex is the method that writes this field, and getTextColorIndex
     * reads it.
     */
    protected int textColorIndex = -1;
    /**
     * 0xff means fully opaque.
     */
    protected int alphaValue = 0xff;
    protected int outlineColor = Color.WHITE;

    protected float textSize;
    protected float currentSize;
    protected float scaleFactor = 1;
    /**
     * Left at 0 by this class, so getMinTextSize returns 0 unless a subclass assigns it.
     */
    protected float minTextSize;
    /**
     * MIN_TEXT_SIZE and MAX_TEXT_SIZE are floats read once with getDimension. MIN_TEXT_SIZE is the
     * fixed floor used by isValidSize and the size conversions, while the ceiling they use is the
     * per-instance maxTextSize.
     */
    public static final float MIN_TEXT_SIZE = AppCore.getAppContext().getResources().getDimension(DimenRes.MIN_TEXT_FONT_SIZE);
    public static final float MAX_TEXT_SIZE = AppCore.getAppContext().getResources().getDimension(DimenRes.MAX_TEXT_FONT_SIZE);
    /**
     * Starts at the global MAX_TEXT_SIZE; scaleToPixel, pixelToScale and isValidSize all use this
     * instance value.
     */
    protected float maxTextSize = MAX_TEXT_SIZE;

    /**
     * Final and returned directly by getBounds and getTextBounds2, so callers share, and can
     * alter, this same RectF. getLeft, getTop and updateCenter also read it.
     */
    protected final RectF textBounds;
    protected final RectF touchBounds;
    protected boolean bold = false;
    protected boolean italic = false;
    /**
     * Underlining is on by default.
     */
    protected boolean underlined = true;
    protected boolean struckThrough = false;
    protected int layerIndex;
    protected float letterSpacing;

    protected float lineSpacing;
    protected TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    protected Typeface typeface;
    protected int fontId;

    protected String lastText = "";
    protected TextWatcher textWatcher;
    protected float savedTextSize = 0;
    protected float savedScale = 0;
    protected float savedAngle = 0;
    protected int savedAlign = 0;
    protected float centerX;
    protected float centerY;

    protected PointF touchPoint = new PointF(-1, -1);
    protected float prevTouchX;
    protected float prevTouchY;

    protected Matrix matrix = new Matrix();

    protected boolean mirrored;
    protected boolean reversed = false;
    protected boolean locked;
    // The frame of corner handles drawn around the text; previews turn it off.
    protected boolean frameEnabled = true;

    private int minHeight;
    private int maxHeight;
    private int minWidth;
    private int maxWidth;
    protected float spacingValue = 0;


    protected DrawFigureBgHelper.ShapeType shapeType;
    protected float scaleX;
    protected Layout.Alignment alignment;
    protected int backgroundColor;
    protected int bgAlpha;

    protected float lineSpace;
    protected int strokeColor;
    protected int strokeAlpha;
    protected int shadowAlpha;
    protected int shadowRadius;
    protected int shadowColor;
    protected int shadowOpacity;
    /**
     * Final and handed out as-is by getTransform, so changes made by callers land on this layer.
     */
    protected final PolygonShape layerTransform;
    protected float baselineOffset;
    protected UUID uniqueId;
    /**
     * Also holds the text angle, because getAngle and setAngle read and write this field.
     */
    protected float leading;
    protected TextStyleListener gradient;

    public enum CaseState { ALL_BIG, ALL_SMALL, FIRST_BIG }

    public BaseTextComponent(Context context, int minWidth, int minHeight, int maxWidth, int maxHeight) {
        // Each instance gets a fresh random UUID, which getUniqueId exposes.
        uniqueId = UUID.randomUUID();
        this.context = context;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;

        textBuffer = new StringBuffer();
        textBounds = new RectF();
        touchBounds = new RectF();
        // Defaults: a white background at alpha 128, scaleX 1, no background shape, normal
        // alignment and a line space of 1. The stroke starts opaque white, and the shadow starts
        // opaque black with radius 0.
        backgroundColor = Color.WHITE;
        bgAlpha = 128;
        scaleX = 1f;
        shapeType = DrawFigureBgHelper.ShapeType.NONE;
        alignment = Layout.Alignment.ALIGN_NORMAL;
        lineSpace = 1f;
        strokeColor = Color.WHITE;
        strokeAlpha = 255;
        shadowAlpha = 255;
        shadowRadius = 0;
        shadowColor = Color.BLACK;
        shadowOpacity = 255;
        layerTransform = new PolygonShape();
    }


    /**
     * Linear at 0.0015 per step: progress 100 gives 0.15, and negative progress gives negative
     * spacing.
     */
    public static float progressToSpacing(int progress) {
        final float A = 0.0015f;
        return A * progress;
    }


    /**
     * Maps progress above zero onto scales from 1.0 upward and progress from -50 to 0 onto 0.3..1.0.
     */
    public static float progressToScale(int progress) {
        if (progress > 0) {
            // Above zero, each step adds about 0.006, so progress 50 gives 1.3.
            return 0.005999999f * (progress - 0.0f) + 1.0f;
        } else {
            // At or below zero, each step adds 0.014, counting up from 0.3 at -50, so progress 0
            // gives 1.0. Nothing clamps the input, so -100 gives -0.4.
            return 0.0139999995f * (progress - -50.0f) + 0.3f;
        }
    }


    public static int scaleToProgress(float scale) {
        // Maps scale onto a range whose midpoint is 1.0: scale 1.3 lands near 100, 1.0 near 50 and
        // 0.3 at 0. The int cast truncates toward zero.
        return (int) (scale > 1.0f ? (scale - 1.0f) * 50.0f / 0.29999995f + 50.0f : (scale - 0.3f) * 50.0f / 0.7f + 0.0f);
    }


    public static float scaleToRealSize(float scale, float maxSize) {
        // scale is a percentage of the span from MIN_TEXT_SIZE to maxSize: 0 gives MIN_TEXT_SIZE,
        // 100 gives maxSize and 50 gives the midpoint. Values outside 0..100 land outside that
        // span.
        return MIN_TEXT_SIZE + scale * (maxSize - MIN_TEXT_SIZE) / 100f;
    }


    public static float realSizeToScale(float realSize, float maxSize) {
        // Inverse of scaleToRealSize. When maxSize equals MIN_TEXT_SIZE, the float division yields
        // infinity or NaN instead of throwing.
        return (realSize - MIN_TEXT_SIZE) * 100f / (maxSize - MIN_TEXT_SIZE);
    }


    public static int spacingToProgress(float spacing) {
        final float A = 0.0015f;
        // Inverse of progressToSpacing, with truncation: spacing 0.004 divides to about 2.67,
        // which is cast to 2.
        return (int) (spacing / A);
    }


    /**
     * Touch event handler
     */
    public void onTouchDown(MotionEvent event) {}


    /**
     * Touch event handler
     */
    public void onTouchMove(MotionEvent event) {}


    /**
     * Touch event handler
     */
    public void onTouchUp(MotionEvent event) {}


    
    public abstract boolean handleTouchDown(MotionEvent e);


    
    public abstract boolean handleTouchMove(MotionEvent e);


    public abstract boolean handleTouchUp(MotionEvent e);


    public abstract void release();


    /**
     * Set cookie
     */
    public abstract void setCookie(C cookie);


    public abstract C getCookie();


    public float getMinTextSize() {
        return minTextSize;
    }


    public void onTransformChanged(float angle, float scale, boolean relative) {}


    public void onSpacingChanged(Float spacing) {}



    public boolean isUnderlined() {
        return underlined;
    }


    public boolean isBold() {
        return bold;
    }


    public int getTextColor() {
        return textColor;
    }


    public boolean isValidSize(float scale) {
        // Inclusive at both ends, running from the global MIN_TEXT_SIZE to this instance's
        // maxTextSize.
        return scale >= MIN_TEXT_SIZE && scale <= maxTextSize;
    }


    public String getSampleText() {
        // Arabic is checked first, so text that is both Arabic and Cyrillic gets the Arabic
        // sample; the Latin "Abc" is the fallback.
        if (isArabicText()) {
            return "ءؤئ";
        }
        return isCyrillicText() ? "Абв" : "Abc";
    }


    public abstract boolean isArabicText();

    public abstract boolean isCyrillicText();

    public void setShadowIndex(int textShadowIndex) {
        this.textColorIndex = textShadowIndex;
    }


    public int getTextColorIndex() {
        return textColorIndex;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public UUID getUniqueId() {
        return uniqueId;
    }


    public boolean isSelected() {
        return selected;
    }


    public void onSizeChanged(float scale, float maxSize) {}


    /**
     * Case state changes
     */
    public CaseState changeCase(CaseState state, boolean preserveState) {
        // This base version leaves the text unchanged and returns FIRST_BIG whatever the
        // arguments; getCaseState2 reports the case actually present in the text.
        return CaseState.FIRST_BIG;
    }


    public CaseState getCaseState2() {
        return TextCaseKtKt.detectCaseState(textBuffer);
    }


    
    public float getTextSize2() {
        return textSize;
    }


    public int getBackgroundColor() {
        return backgroundColor;
    }


    public float getRotation() {
        // Fixed at 0 in this class, whatever angle setAngle has stored.
        return 0;
    }


    public final int getMinHeight() {
        return minHeight;
    }


    public float getBaselineOffset() {
        return baselineOffset;
    }


    public void onEditModeChanged() {}


    /**
     * Control editable state
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    
    public void saveState() {
        // Copies textSize and scaleX into their saved fields and captures the paint's current
        // typeface in typeface. savedAngle is set to 1.0 rather than to the current angle.
        savedTextSize = textSize;
        savedScale = scaleX;
        typeface = paint.getTypeface();
        savedAngle = 1.0f;
    }


    public int getBorderWidth() {
        return 0;
    }


    
    public void onScaleChanged(Float scale, Float maxTextSize) {}


    
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    
    public float getShadowRadius() {
        return 0;
    }


    public final int getMaxHeight() {
        return maxHeight;
    }


    
    public void setOutlineColor(int color) {
        outlineColor = color;
    }


    public final int getMaxWidth() {
        return maxWidth;
    }


    public final int getMinWidth() {
        return minWidth;
    }


    
    public float getStrokeWidth() {
        return 0;
    }


    
    public float getCenterX() {
        return centerX;
    }


    public void setTextColor(int color) {
        textColor = color;
    }


    public float getCenterY() {
        return centerY;
    }


    
    public PolygonShape getTransform() {
        return layerTransform;
    }


    public int getLeft() {
        // Truncates the float bound toward zero.
        return (int) textBounds.left;
    }


    public int getTop() {
        return (int) textBounds.top;
    }


    public abstract float getWidth6();


    public abstract float getHeight6();


    public int getOffsetX() {
        return offsetX;
    }


    public int getOffsetY() {
        return offsetY;
    }


    public void applySize(float scale, boolean fontSizeChanged) {
        // Sets textSize only; fontSizeChanged is not read in this class.
        textSize = scale;
    }


    public void setScaleAndRefresh(float value, boolean b, boolean b1) {
        // Passes value and b on to the subclass's applyTextSize; b1 is not used here.
        applyTextSize(value, b);
    }


    public final String getText() {
        // Returns a new String, so later edits to textBuffer do not change it.
        return textBuffer.toString();
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }


    
    public abstract void draw(Canvas canvas);


    
    public abstract StaticLayout buildStaticLayout(float maxWidth);


    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
        // The only setter in this class that notifies observers after it changes state.
        notifyChange();
    }


    public abstract void applyTextSize(float scale, boolean b);


    /**
     * The gap between the font's ascent and the top of a capital "W", the empty band above the
     * text.
     */
    public float getTextTopOffset() {
        Rect glyphBounds = new Rect();
        paint.getTextBounds("W", 0, 1, glyphBounds);
        // Both the glyph top and the ascent are negative, because they lie above the baseline. For
        // example, an ascent of -40 and a "W" top of -30 give 10.
        return glyphBounds.top - paint.getFontMetrics().ascent;
    }


    public float getAscent() {
        return paint.getFontMetrics().ascent;
    }


    public void setCurrentSize(float currentSize) {
        this.currentSize = currentSize;
    }


    public void setTypefaceStyle(Typeface typeface, int style) {
    }


    public abstract void reset();


    
    public RectF getTextBounds2() {
        return textBounds;
    }


    public float getLetterSpacing() {
        return letterSpacing;
    }


    public float getLineSpacing() {
        return lineSpacing;
    }


    public void setScaleQuietly(float scale) {
        // In this class applySize only assigns textSize, so no observer is notified.
        applySize(scale, true);
    }


    
    public void setTypefaceCustom(Typeface typeface, boolean enabled) {
    }


    
    public RectF getBounds() {
        // Returns the same live RectF as getTextBounds2.
        return textBounds;
    }


    public DrawFigureBgHelper.ShapeType getShapeType() {
        return shapeType;
    }


    
    public abstract void applyScale(float scale, boolean refresh);


    
    public abstract void applySpacing(float spacing);


    
    public abstract void applyAlpha(float alpha, boolean refresh);


    
    public abstract void applyAlignment(Layout.Alignment alignment, boolean refresh);


    
    public abstract void applyColor(int color);


    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }


    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }


    public void setFrameEnabled(boolean frameEnabled) {
        this.frameEnabled = frameEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }


    
    public abstract void applyStrokeColor(int color, boolean outline);


    public int getStrokeColor() {
        return strokeColor;
    }


    public void setGradient(TextStyleListener gradient) {
        this.gradient = gradient;
    }


    
    public void refresh() {}


    
    public float getTextSizeValue() {
        return textSize;
    }


    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }


    
    public float getDescent() {
        return paint.getFontMetrics().descent;
    }


    
    public abstract void applyShadow(int color, boolean status);


    
    public void setLocked(boolean locked) {
        this.locked = locked;
    }


    
    public void drawBackground(Canvas canvas) {}


    
    public abstract void applyScaleFull(float scale, boolean apply, boolean b, boolean b1);


    
    public boolean isScalable() {
        return scalable;
    }


    
    public abstract int getLineCount2();


    
    public boolean isEditable() {
        return editable;
    }


    
    public float getScaleX() {
        return scaleX;
    }


    public void updateCenter() {
        // Copies the current center of textBounds. getCenterX and getCenterY stay stale until this
        // runs again after the bounds move.
        centerX = textBounds.centerX();
        centerY = textBounds.centerY();
    }


    public float getLeading() {
        return leading;
    }


    /** The paint the text is laid out and drawn with. */
    public TextPaint getTextPaint() {
        return paint;
    }

    /** The text's turn in degrees; it is kept in leading. */
    public float getAngle() {
        return leading;
    }

    public void setAngle(float angle) {
        // Stores the value in leading, so getLeading returns the same value.
        leading = angle;
    }

    public int getFontId() {
        return fontId;
    }

    public void setFontId(int fontId) {
        this.fontId = fontId;
    }


    public int getOutlineColor() {
        return outlineColor;
    }


    public int getLayerIndex() {
        return layerIndex;
    }


    
    public float scaleToPixel(float value) {
        // Uses this instance's maxTextSize as the upper end, so the same percentage maps to
        // different pixel sizes on components with different ceilings.
        return scaleToRealSize(value, maxTextSize);
    }


    public void setScale(float scale, boolean b, boolean b1) {
        // Forwards b and b1 as the second and third arguments, and always passes false as the
        // fourth.
        applyScaleFull(scale, b, b1, false);
    }


    
    public float pixelToScale(float scale) {
        return realSizeToScale(scale, maxTextSize);
    }


    public void notifyChange() {
        // setChanged must come first, because Observable.notifyObservers does nothing unless the
        // changed flag is set, and it clears the flag after notifying.
        setChanged();
        notifyObservers();
    }
}
