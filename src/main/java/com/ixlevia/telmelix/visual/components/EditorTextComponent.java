package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.CustomFont;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.data.TextPath;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper.DrawType;
import com.ixlevia.posters.ui.layer.BaseTextComponent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import listeners.TextPresetListener;

/**
 * The editor's text item: it lays the text out in a StaticLayout around its center, draws it with
 * its outline, glow, background and per-character colours (on a text path when one is set), and
 * moves with a one-finger drag. Its whole state goes in and out as a TextCookie; observers hear of
 * every change through notifyChange. The rotation angle is kept in leading.
 */
public class EditorTextComponent extends BaseTextComponent<TextCookie> {

    private int viewId;
    private TextCookie cookie = new TextCookie();
    private StaticLayout layout;
    private TextPathDetails textPathDetails;
    private final Rect editorBounds = new Rect();
    private final RectF containerRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix inverse = new Matrix();
    private final Map<Integer, Integer> charMap = new LinkedHashMap<>();
    /** The text's own character colours while an animation frame's map stands in charMap. */
    private Map<Integer, Integer> ownCharMap;
    private final List<Runnable> boundsReadyListeners = new ArrayList<>();
    /** The bubble or figure behind the text, kept in step with the cookie. */
    private final TextBackgroundStyle backgroundStyle = new TextBackgroundStyle(this);

    private DrawType drawType = DrawType.COLOR;
    private boolean active = true;
    private boolean touchEnabled = true;
    private boolean rendering = true;
    /** Off while an animation draws the text itself, so the component does not draw it twice. */
    private boolean drawingEnabled = true;
    /** The canvas an animation frame is drawn on: there the text still draws while drawing is off. */
    private Canvas attachedCanvas;
    private boolean decorationVisible = true;
    private boolean vertical;
    private boolean shadowEnabled;
    private boolean textEditing;
    private boolean textSelecting;
    private boolean includeFontPadding = true;
    private boolean hyphenate;
    private boolean dragging;
    private boolean movable = true;
    /** On while the eyedropper samples the canvas: the item hides its frame and takes no touches. */
    private boolean colorPickerMode;
    /** On while taps pick single characters to colour. */
    private boolean charColorMode;
    /** On while the mask is edited: a drag moves the mask inside the text instead of the text. */
    private boolean maskEditMode;
    /** Off while a panel takes the screen: the keyboard opening then starts no text editing. */
    private boolean inputEnabled = true;
    /** On while a panel edits the item's look (shadow, path): the item stays put under a drag. */
    private boolean editMode;
    /** On while the mirror panel is open: the frame takes in the reflection under the text. */
    private boolean mirrorEditing;
    /** On while the positioning panel is open: a drag moves the item even when it is fixed. */
    private boolean positioningMode;
    /** On while the fill panel is hidden for the texture: a drag moves the texture inside the text. */
    private boolean panelHidden;
    private final int touchSlop;
    private TextEditorListener textClickListener;
    private TextPresetListener textPresetListener;
    /** Told of keyboard requests (a double tap when that is on) and of each refresh of the text. */
    private listeners.TextEditorListener textEditorListener;
    /** Told of each text typed through getTextWatcher while the keyboard edits the text. */
    private listeners.TextEditorListener textEditListener;
    /** Told when the component's state was set anew from a cookie. */
    private listeners.TextColorListener textColorListener;
    /** On: a double tap on the text asks for the keyboard. */
    private boolean doubleTapEnabled;
    private long lastTapTime;
    /** On while the text shown is a preset's sample: the first typing replaces it whole. */
    private boolean presetMode;
    /** The state saved before a dialog edits the text; restoreBackupCookie goes back to it. */
    private TextCookie backupCookie;

    private float outlineWidth;
    private int textBackgroundColor = Color.TRANSPARENT;
    private int textGlowAlpha = 0xff;
    private int textGlowColor = Color.WHITE;
    private int textGlowSize;
    private int textMaskId = -1;
    /** The mask the text had when the mask list opened, with its offsets; another mask starts from none. */
    private int originalMaskId = -1;
    private float originalMaskXOffset;
    private float originalMaskYOffset;

    public EditorTextComponent(Context context, int viewId) {
        this(context, 0, 0, context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        this.viewId = viewId;
    }

    /** A text item laid out in width x height (none: the widest it may be), at most maxWidth x maxHeight. */
    public EditorTextComponent(Context context, int width, int height, int maxWidth, int maxHeight) {
        super(context, DEFAULT_PADDING * 4, DEFAULT_PADDING * 4, maxWidth, maxHeight);
        editorBounds.set(0, 0, width, height);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        visible = true;
        textSize = MIN_TEXT_SIZE + (MAX_TEXT_SIZE - MIN_TEXT_SIZE) / 4f;
        // A new text is in the default font, as the text options give one (an added text gets no cookie).
        CustomFont font = AppCore.getEditorCore().getDefaultFont();
        typeface = font.getTypeface();
        cookie.setFontId(font.getId());
        textPathDetails = new TextPathDetails(framePaint);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2f);
        framePaint.setColor(Color.WHITE);
    }

    /**
     * Puts the alpha (0..255) over the colour's own rgb.
     */
    public static int colorWithAlpha(int alpha, int color) {
        return (alpha << 24) | (color & 0x00ffffff);
    }

    /** The line spacing slider: progress 0..100 gives line heights 0.5..1.5, 50 the plain one. */
    public static float progressToLineSpacing(int progress) {
        return 0.5f + progress / 100f;
    }

    public static int lineSpacingToProgress(float multiplier) {
        return Math.round((multiplier - 0.5f) * 100f);
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public int getViewId() {
        return viewId;
    }

    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            selected = false;
            textEditing = false;
        }
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        editorBounds.set(left, top, right, bottom);
    }

    public void setBounds(Rect bounds) {
        editorBounds.set(bounds);
    }

    public void setEditorBounds(Rect bounds) {
        editorBounds.set(bounds);
    }

    /**
     * Lays the text out and puts it in the middle of the editor bounds.
     */
    public void initialize() {
        centerX = editorBounds.exactCenterX();
        centerY = editorBounds.exactCenterY();
        measure();
    }

    // ---- layout ----

    private float layoutWidth() {
        float width = editorBounds.isEmpty() ? getMaxWidth() : editorBounds.width();
        return Math.max(width - 2 * DEFAULT_PADDING, getMinWidth());
    }

    private void preparePaint() {
        paint.setTypeface(typeface);
        paint.setTextSize(textSize * scaleFactor);
        paint.setLetterSpacing(letterSpacing);
        paint.setFakeBoldText(bold);
        paint.setTextSkewX(italic ? -0.25f : 0f);
        paint.setStrikeThruText(struckThrough);
        paint.setColor(colorWithAlpha(alphaValue, textColor));
    }

    @Override
    public StaticLayout buildStaticLayout(float maxWidth) {
        preparePaint();
        CharSequence text = textBuffer.toString();
        if (!charMap.isEmpty()) {
            SpannableString spannable = new SpannableString(text);
            for (Map.Entry<Integer, Integer> entry : charMap.entrySet()) {
                int index = entry.getKey();
                if (index >= 0 && index < text.length()) {
                    spannable.setSpan(new ForegroundColorSpan(entry.getValue()), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            text = spannable;
        }
        float width = 0;
        for (String line : text.toString().split("\n", -1)) {
            width = Math.max(width, paint.measureText(line));
        }
        int layoutWidth = (int) Math.ceil(Math.min(Math.max(width, 1f), maxWidth));
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, layoutWidth)
                .setAlignment(alignment)
                .setLineSpacing(0f, lineSpace)
                .setIncludePad(includeFontPadding)
                .setHyphenationFrequency(hyphenate ? Layout.HYPHENATION_FREQUENCY_NORMAL : Layout.HYPHENATION_FREQUENCY_NONE)
                .build();
    }

    /**
     * Builds the layout anew and sets the text bounds around the center.
     */
    public void measure() {
        layout = buildStaticLayout(layoutWidth());
        float halfWidth = layout.getWidth() / 2f + DEFAULT_PADDING + outlinePx();
        float halfHeight = layout.getHeight() / 2f + DEFAULT_PADDING + outlinePx();
        textBounds.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        containerRect.set(textBounds);
        containerRect.inset(-DEFAULT_PADDING, -DEFAULT_PADDING);
        List<Runnable> ready = new ArrayList<>(boundsReadyListeners);
        boundsReadyListeners.clear();
        for (Runnable listener : ready) {
            listener.run();
        }
    }

    /** Runs the listener once the text has its bounds: now if it has them, else after the next layout. */
    public void addOnBoundsReadyListener(Runnable listener) {
        if (layout != null && !textBounds.isEmpty()) {
            listener.run();
        } else {
            boundsReadyListeners.add(listener);
        }
    }

    public void finishLayout() {
        measure();
        updateCenter();
    }

    public void invalidateLayout() {
        layout = null;
        notifyChange();
    }

    public void invalidateText() {
        onFrameDrawn();
    }

    public void updateBounds() {
        if (centerX == 0 && centerY == 0 && !editorBounds.isEmpty()) {
            centerX = editorBounds.exactCenterX();
            centerY = editorBounds.exactCenterY();
        }
        measure();
        notifyChange();
    }

    public void setLayoutOptions(boolean includeFontPadding, boolean hyphenate) {
        this.includeFontPadding = includeFontPadding;
        this.hyphenate = hyphenate;
        layout = null;
    }

    private StaticLayout layout() {
        if (layout == null) {
            measure();
        }
        return layout;
    }

    // ---- drawing ----

    @Override
    public void draw(Canvas canvas) {
        if (!visible || (!drawingEnabled && canvas != attachedCanvas)) {
            return;
        }
        StaticLayout staticLayout = layout();
        canvas.save();
        canvas.rotate(leading, centerX, centerY);
        if (cookie.isFlipHorizontal() || cookie.isFlipVertical()) {
            canvas.scale(cookie.isFlipHorizontal() ? -1f : 1f, cookie.isFlipVertical() ? -1f : 1f, centerX, centerY);
        }
        drawBackground(canvas);
        if (textPathDetails.getTextPath() != null) {
            applyEffects();
            textPathDetails.drawText(canvas, textBuffer.toString(), (int) textBounds.width(), (int) textBounds.height(),
                    paint, false, DEFAULT_PADDING, !charMap.isEmpty());
        } else {
            canvas.translate(textBounds.left + DEFAULT_PADDING + outlinePx(), textBounds.top + DEFAULT_PADDING + outlinePx());
            if (outlineWidth > 0) {
                paint.clearShadowLayer();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(outlinePx());
                int fill = paint.getColor();
                paint.setColor(colorWithAlpha(alphaValue, outlineColor));
                staticLayout.draw(canvas);
                paint.setColor(fill);
                paint.setStyle(Paint.Style.FILL);
            }
            applyEffects();
            staticLayout.draw(canvas);
            paint.clearShadowLayer();
            if (cookie.isMirrorMode()) {
                // The reflection hangs under the text, upside down; the level widens the gap.
                int fill = paint.getAlpha();
                canvas.translate(0, 2f * staticLayout.getHeight() + cookie.getMirrorLevel() * staticLayout.getHeight() / 255f);
                canvas.scale(1f, -1f);
                paint.setAlpha(fill * cookie.getMirrorAlpha() / 255);
                staticLayout.draw(canvas);
                paint.setAlpha(fill);
            }
        }
        canvas.restore();
        if (selected && decorationVisible && rendering && !colorPickerMode) {
            canvas.save();
            canvas.rotate(leading, centerX, centerY);
            if (mirrorEditing && cookie.isMirrorMode()) {
                // The reflection hangs under the text, as far down as draw puts it.
                float reflection = staticLayout.getHeight() * (1f + cookie.getMirrorLevel() / 255f);
                canvas.drawRect(containerRect.left, containerRect.top, containerRect.right,
                        containerRect.bottom + reflection, framePaint);
            } else {
                canvas.drawRect(containerRect, framePaint);
            }
            canvas.restore();
        }
    }

    /** Draws the text without the selection frame, as an animation frame shows it. */
    public void drawText(Canvas canvas) {
        boolean decorations = rendering;
        rendering = false;
        draw(canvas);
        rendering = decorations;
    }

    public void setDrawingEnabled(boolean enabled) {
        drawingEnabled = enabled;
    }

    public void attachCanvas(Canvas canvas) {
        attachedCanvas = canvas;
    }

    /** Whether the text has been laid out (initialize or a drawn frame). */
    public boolean isLayoutReady() {
        return layout != null;
    }

    /** Whether the text carries an animation of its own. */
    public boolean isAnimated() {
        return cookie.getAnimation() != null;
    }

    private void applyEffects() {
        paint.setStyle(Paint.Style.FILL);
        if (textGlowSize > 0) {
            paint.setShadowLayer(textGlowSize, 0, 0, colorWithAlpha(textGlowAlpha, textGlowColor));
        } else if (shadowEnabled) {
            // The radius follows the text size, as TextRenderer draws it (50 at a 100 px font is 5 px, at least 2).
            paint.setShadowLayer(Math.max(cookie.getShadowRadius() / 100f * 0.1f * paint.getTextSize(), 2), 0, 0,
                    colorWithAlpha(cookie.getShadowAlpha(), shadowColor));
        } else {
            paint.clearShadowLayer();
        }
    }

    /** The figure goes around the text's ink (first line's top to last line's bottom), padded as the text is, as TextRenderer draws it. */
    @Override
    public void drawBackground(Canvas canvas) {
        backgroundStyle.setBackgroundColor(textBackgroundColor);
        backgroundStyle.setBackgroundOpacity(Color.alpha(textBackgroundColor));
        float[] ink = inkSpan();
        backgroundStyle.draw(canvas, new RectF(textBounds.left, textBounds.top + ink[0], textBounds.right,
                textBounds.top + ink[1] + 2 * (DEFAULT_PADDING + outlinePx())));
    }

    /** A coloured shape behind the text; with no shape there is none, as TextRenderer draws it. */
    public boolean isBackgroundEnabled() {
        return shapeType != DrawFigureBgHelper.ShapeType.NONE && Color.alpha(textBackgroundColor) > 0 && drawType == DrawType.COLOR;
    }

    /**
     * Draws the item onto the bitmap; when an array is given, the bitmap's pixels are copied into
     * it, and a Paint's alpha is used for the drawing.
     */
    public void renderToBitmap(Bitmap bitmap, int[] pixels, Object mutablePaint) {
        int savedAlpha = alphaValue;
        if (mutablePaint instanceof Paint) {
            alphaValue = ((Paint) mutablePaint).getAlpha();
        }
        boolean decorations = rendering;
        rendering = false;
        draw(new Canvas(bitmap));
        rendering = decorations;
        alphaValue = savedAlpha;
        layout = null;
        if (pixels != null && pixels.length >= bitmap.getWidth() * bitmap.getHeight()) {
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public void refreshComponent() {
        layout = null;
        measure();
        notifyChange();
        if (textEditorListener != null) {
            textEditorListener.onTextRefresh();
        }
    }

    public void onFrameDrawn() {
        if (ownCharMap != null) {
            applyCharMap(ownCharMap, false);
            ownCharMap = null;
        }
        layout = null;
    }

    // ---- touch and keys ----

    private boolean hit(MotionEvent e) {
        float[] point = {e.getX(), e.getY()};
        matrix.reset();
        matrix.setRotate(leading, centerX, centerY);
        matrix.invert(inverse);
        inverse.mapPoints(point);
        return containerRect.contains(point[0], point[1]);
    }

    @Override
    public boolean handleTouchDown(MotionEvent e) {
        if (!active || !touchEnabled || colorPickerMode || !hit(e)) {
            return false;
        }
        selected = true;
        dragging = (movable && !editMode) || maskEditMode || positioningMode || panelHidden;
        prevTouchX = e.getX();
        prevTouchY = e.getY();
        touchPoint.set(e.getX(), e.getY());
        notifyChange();
        return true;
    }

    @Override
    public boolean handleTouchMove(MotionEvent e) {
        if (!dragging) {
            return false;
        }
        float dx = e.getX() - prevTouchX;
        float dy = e.getY() - prevTouchY;
        prevTouchX = e.getX();
        prevTouchY = e.getY();
        if (maskEditMode) {
            cookie.setMaskXOffset(cookie.getMaskXOffset() + dx);
            cookie.setMaskYOffset(cookie.getMaskYOffset() + dy);
            redraw();
            return true;
        }
        if (panelHidden) {
            cookie.setShaderXOffset(cookie.getShaderXOffset() + dx);
            cookie.setShaderYOffset(cookie.getShaderYOffset() + dy);
            redraw();
            return true;
        }
        moveBy(dx, dy);
        return true;
    }

    /**
     * Takes every event of a gesture: moves drag the text, the lift or cancel ends the drag.
     */
    @Override
    public boolean handleTouchUp(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                return handleTouchMove(e);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                dragging = false;
                // A lift close to where the touch went down is a tap on the text.
                if (e.getActionMasked() == MotionEvent.ACTION_UP && touchPoint.x >= 0
                        && Math.hypot(e.getX() - touchPoint.x, e.getY() - touchPoint.y) < touchSlop) {
                    if (textClickListener != null) {
                        textClickListener.onTextClick();
                    }
                    // A second tap soon after the first asks for the keyboard, when double taps are on.
                    if (doubleTapEnabled && e.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                        lastTapTime = 0;
                        if (textEditorListener != null) {
                            textEditorListener.onKeyboardRequested();
                        }
                    } else {
                        lastTapTime = e.getEventTime();
                    }
                }
                touchPoint.set(-1, -1);
                notifyChange();
                return wasDragging;
            default:
                return dragging;
        }
    }

    public void setOnTextClickListener(TextEditorListener listener) {
        textClickListener = listener;
    }

    public boolean handleKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && textEditing) {
            textEditing = false;
            textSelecting = false;
            notifyChange();
            return true;
        }
        return false;
    }

    /**
     * The soft keyboard opening over a selected item starts its editing; closing it ends editing.
     */
    @Override
    public void onKeyboardOpened(int frameHeight) {
        textEditing = selected && active && inputEnabled;
        notifyChange();
    }

    @Override
    public void onKeyboardClosed() {
        textEditing = false;
        textSelecting = false;
        notifyChange();
    }

    public void moveBy(float dx, float dy) {
        centerX += dx;
        centerY += dy;
        textBounds.offset(dx, dy);
        containerRect.offset(dx, dy);
        notifyChange();
    }

    /**
     * Moves the text by the given offsets (the snap of the centering guide).
     */
    @Override
    public void onSizeChanged(float x, float y) {
        moveBy(x, y);
    }

    public void updateSelection() {
        textSelecting = textEditing && selected;
        notifyChange();
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    /**
     * Ends text editing and tells the observers.
     */
    public void finishEditing() {
        textEditing = false;
        textSelecting = false;
        notifyChange();
    }

    public void onEditFinished() {
        finishEditing();
        measure();
    }

    public void redraw() {
        layout = null;
        backgroundStyle.restoreFromCookie(cookie);
        notifyChange();
    }

    public boolean isTextEditing() {
        return textEditing;
    }

    public boolean isTextSelecting() {
        return textSelecting;
    }

    public boolean isComponentSelected() {
        return selected;
    }

    @Override
    public void release() {
        deleteObservers();
        layout = null;
        charMap.clear();
    }

    /**
     * Clears the gesture, edit and selection state and lays the text out again; the text and its
     * style stay.
     */
    @Override
    public void reset() {
        dragging = false;
        textEditing = false;
        textSelecting = false;
        selected = false;
        touchPoint.set(-1, -1);
        layout = null;
    }

    // ---- cookie ----

    @Override
    public void setCookie(TextCookie cookie) {
        applyCookie(cookie, false);
    }

    public void applyCookie(TextCookie cookie, boolean drawOnly) {
        this.cookie = new TextCookie(cookie);
        textBuffer.setLength(0);
        textBuffer.append(cookie.getText() == null ? "" : cookie.getText());
        if (cookie.getScaleFactor() > 0) {
            scaleFactor = cookie.getScaleFactor();
        }
        if (cookie.getFontSize() > 0) {
            textSize = cookie.getFontSize() * getFontSizeRatio();
        }
        if (cookie.getFontType() != null) {
            typeface = cookie.getFontType();
        } else if (AppCore.getEditorCore().getFontById(cookie.getFontId()) != null) {
            typeface = AppCore.getEditorCore().getFontById(cookie.getFontId()).getTypeface();
        }
        textColor = cookie.getFontColor();
        strokeColor = textColor;
        alphaValue = cookie.getColorAlpha();
        outlineColor = cookie.getBorderColor();
        outlineWidth = cookie.getBorderSize();
        alignment = cookie.getFontAlign() == null ? Layout.Alignment.ALIGN_CENTER : cookie.getFontAlign();
        leading = cookie.getAngle();
        shadowEnabled = cookie.getShadowRadius() > 0;
        shadowColor = cookie.getShadowColor();
        textGlowAlpha = cookie.getGlowAlpha();
        textGlowColor = cookie.getGlowColor();
        textGlowSize = (int) cookie.getGlowSizeProgress();
        textMaskId = cookie.getMaskId();
        textColorIndex = cookie.getTextureId();
        drawType = cookie.getDrawType() == null ? DrawType.COLOR : cookie.getDrawType();
        shapeType = cookie.getShapeType() == null ? DrawFigureBgHelper.ShapeType.NONE : cookie.getShapeType();
        textBackgroundColor = colorWithAlpha(cookie.getBackgroundOpacity(), cookie.getBackgroundColor());
        vertical = cookie.isVertical();
        lineSpace = cookie.getLineSpacingMultiplier() > 0 ? cookie.getLineSpacingMultiplier() : 1f;
        letterSpacing = cookie.getLetterSpacingMultiplier();
        charMap.clear();
        if (cookie.getCharColors() != null) {
            charMap.putAll(cookie.getCharColors());
        }
        textPathDetails = cookie.getTextPathCookie() != null
                ? new TextPathDetails(cookie.getTextPathCookie()) : new TextPathDetails(framePaint);
        if (cookie.getUniqueId() != null) {
            uniqueId = cookie.getUniqueId();
        }
        if (cookie.getCx() != 0 || cookie.getCy() != 0) {
            layout = buildStaticLayout(layoutWidth());
            float[] corner = layoutCorner();
            centerX += cookie.getCx() * editorWidth() + editorBounds.left - corner[0];
            centerY += cookie.getCy() * editorHeight() + editorBounds.top - corner[1];
        }
        measure();
        backgroundStyle.restoreFromCookie(this.cookie);
        if (!drawOnly) {
            notifyChange();
        }
    }

    /**
     * Undo and redo snapshots keep the current selection; a first click selects the item.
     */
    public void applyCookie(TextCookie cookie, boolean drawOnly, boolean firstClick, boolean isUndoRedo) {
        applyCookie(cookie, drawOnly);
        if (firstClick && !isUndoRedo) {
            selected = true;
        }
        notifyChange();
        if (textColorListener != null) {
            textColorListener.onCookieSynced();
        }
    }

    /**
     * Takes the look of the cookie (font, colours, effects, spacing) and keeps this item's text,
     * place and id.
     */
    public void applyStyle(TextCookie style, boolean drawOnly) {
        TextCookie styled = new TextCookie(style);
        styled.setText(textBuffer.toString());
        // No place in the cookie: the item keeps its center.
        styled.setCx(0);
        styled.setCy(0);
        styled.setUniqueId(uniqueId);
        applyCookie(styled, drawOnly);
    }

    /** Saves the current state, as a dialog that edits the text may be cancelled. */
    public void backupCookie() {
        backupCookie = getCookie();
    }

    /** Goes back to the state saved by backupCookie, if any. */
    public void restoreBackupCookie() {
        if (backupCookie != null) {
            applyCookie(backupCookie, false);
            backupCookie = null;
        }
    }

    /**
     * Sizes and places go as fractions of the editor, as TextRenderer and the text layers read them: the font size of its
     * height, the layout's width, the height from its first line's ink top to its last line's ink bottom, and that box's
     * top-left corner (turned with the text) of its width and height.
     */
    @Override
    public TextCookie getCookie() {
        cookie.setText(textBuffer.toString());
        cookie.setFontSize(textSize / getFontSizeRatio());
        cookie.setScaleFactor(scaleFactor);
        cookie.setFontType(typeface);
        cookie.setFontColor(textColor);
        cookie.setColorAlpha(alphaValue);
        cookie.setBorderColor(outlineColor);
        cookie.setBorderSize(outlineWidth);
        cookie.setFontAlign(alignment);
        cookie.setAngle(leading);
        float[] corner = layoutCorner();
        cookie.setCx((corner[0] - editorBounds.left) / editorWidth());
        cookie.setCy((corner[1] - editorBounds.top) / editorHeight());
        cookie.setWidth(layout().getWidth() / editorWidth());
        float[] ink = inkSpan();
        cookie.setHeight((ink[1] - ink[0]) / editorHeight());
        // The figure's padding, as a share of the text's height with its outline (TextRenderer's backgroundPadding); with no
        // height (no ink, no outline) TextRenderer pads by nothing, and a share of it would be infinite, which the JSON loses.
        float height = ink[1] - ink[0] + 2 * outlinePx();
        cookie.setBackgroundPadding(height > 0 ? DEFAULT_PADDING / height : 0);
        cookie.setBmpWidth((int) editorWidth());
        cookie.setBmpHeight((int) editorHeight());
        cookie.setLinesCount(getLineCount());
        cookie.setShadowColor(shadowColor);
        cookie.setGlowAlpha(textGlowAlpha);
        cookie.setGlowColor(textGlowColor);
        cookie.setGlowSizeProgress(textGlowSize);
        cookie.setMaskId(textMaskId);
        cookie.setTextureId(textColorIndex);
        cookie.setDrawType(drawType);
        cookie.setShapeType(shapeType);
        cookie.setBackgroundColor(textBackgroundColor & 0x00ffffff);
        cookie.setBackgroundOpacity(Color.alpha(textBackgroundColor));
        cookie.setVertical(vertical);
        cookie.setLineSpacingMultiplier(lineSpace);
        cookie.setLetterSpacingMultiplier(letterSpacing);
        cookie.setCharColors(new LinkedHashMap<>(charMap));
        // Its path, offsets and flips (id -1: none), which the path panel and TextRenderer read.
        cookie.setTextPathCookie(textPathDetails.toCookie());
        cookie.setUniqueId(uniqueId);
        TextCookie saved = new TextCookie(cookie);
        // With the shadow off the saved radius is none, as applyCookie reads it.
        if (!shadowEnabled) {
            saved.setShadowRadius(0);
        }
        return saved;
    }

    /** The top-left corner of the text's box as TextRenderer places it (the layout's left, its ink's top): turned with the text about its center. */
    private float[] layoutCorner() {
        float[] corner = {-layout().getWidth() / 2f, inkSpan()[0] - layout().getHeight() / 2f};
        Matrix turn = new Matrix();
        turn.setRotate(leading);
        turn.mapVectors(corner);
        corner[0] += centerX;
        corner[1] += centerY;
        return corner;
    }

    /** The first line's ink top and the last line's ink bottom in the layout, the height that TextRenderer's layout (TextLayoutBase) keeps. */
    private float[] inkSpan() {
        StaticLayout staticLayout = layout();
        String text = textBuffer.toString();
        int last = staticLayout.getLineCount() - 1;
        Rect bounds = new Rect();
        paint.getTextBounds(text, staticLayout.getLineStart(0), staticLayout.getLineEnd(0), bounds);
        float top = staticLayout.getLineBaseline(0) + bounds.top;
        paint.getTextBounds(text, staticLayout.getLineStart(last), staticLayout.getLineEnd(last), bounds);
        return new float[]{top, staticLayout.getLineBaseline(last) + bounds.bottom};
    }

    /** The editor's size; none yet: cookies keep pixels. */
    private float editorWidth() {
        return editorBounds.isEmpty() ? 1f : editorBounds.width();
    }

    private float editorHeight() {
        return editorBounds.isEmpty() ? 1f : editorBounds.height();
    }

    public Component.ComponentType getTextComponentType() {
        return Component.ComponentType.TEXT;
    }

    // ---- text ----

    public void setText(String text) {
        textBuffer.setLength(0);
        textBuffer.append(text);
        layout = null;
    }

    public void setComponentText(String text) {
        setText(text);
        lastText = text;
        measure();
        notifyChange();
        if (textEditListener != null) {
            textEditListener.onTextDataChanged();
        }
    }

    /**
     * Follows what is typed in the editor's field. In preset mode the first change replaces the
     * sample text whole with what was typed.
     */
    public android.text.TextWatcher getTextWatcher() {
        return new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                String typed = s.toString();
                if (presetMode) {
                    presetMode = false;
                    String sample = textBuffer.toString();
                    if (typed.length() > sample.length() && typed.startsWith(sample)) {
                        // Comes back here with only what was typed.
                        s.replace(0, s.length(), typed.substring(sample.length()));
                        return;
                    }
                }
                if (!typed.equals(textBuffer.toString())) {
                    setComponentText(typed);
                }
            }
        };
    }

    public String getText2() {
        return textBuffer.toString();
    }

    @Override
    public boolean isArabicText() {
        String text = textBuffer.toString();
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeBlock.of(text.charAt(i)) == Character.UnicodeBlock.ARABIC) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isCyrillicText() {
        String text = textBuffer.toString();
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeBlock.of(text.charAt(i)) == Character.UnicodeBlock.CYRILLIC) {
                return true;
            }
        }
        return false;
    }

    public void applyCharMap(Map<Integer, Integer> map, boolean refresh) {
        charMap.clear();
        if (map != null) {
            charMap.putAll(map);
        }
        layout = null;
        if (refresh) {
            measure();
        }
    }

    public void setCharacterPositions(Map<Integer, Integer> positions, boolean refresh) {
        if (ownCharMap == null) {
            ownCharMap = new LinkedHashMap<>(charMap);
        }
        applyCharMap(positions, refresh);
    }

    public void resetColorState() {
        charMap.clear();
        layout = null;
    }

    // ---- style ----

    public void setTextSize(float size) {
        textSize = size;
        layout = null;
    }

    public void applyFontSize(float size) {
        setTextSize(size);
        measure();
        notifyChange();
    }

    @Override
    public void applySize(float scale, boolean fontSizeChanged) {
        textSize = scale;
        layout = null;
    }

    /**
     * Sets the letter spacing (the em fraction of TextPaint).
     */
    @Override
    public void applyTextSize(float spacing, boolean refresh) {
        letterSpacing = spacing;
        layout = null;
        if (refresh) {
            measure();
            notifyChange();
        }
    }

    public float getBaselineOffset2() {
        return letterSpacing;
    }

    @Override
    public void applyScale(float scale, boolean refresh) {
        scaleFactor = scale;
        layout = null;
        if (refresh) {
            measure();
            notifyChange();
        }
    }

    @Override
    public void applyScaleFull(float scale, boolean apply, boolean b, boolean b1) {
        if (apply) {
            applyScale(scale, true);
        } else {
            scaleFactor = scale;
            layout = null;
        }
    }

    /**
     * Sets the outline width, a fraction of the font size as the cookie's border size is (0.05 of
     * a 100 px font is 5 px, as TextRenderer draws it).
     */
    @Override
    public void applySpacing(float size) {
        outlineWidth = size;
        measure();
        notifyChange();
    }

    /** The outline width in pixels at the drawn font size. */
    private float outlinePx() {
        return outlineWidth * textSize * scaleFactor;
    }

    public void applyOutlineSize(int size) {
        applySpacing(size);
    }

    public float getMinTextSize2() {
        return outlineWidth;
    }

    @Override
    public int getBorderWidth() {
        return (int) outlineWidth;
    }

    @Override
    public float getStrokeWidth() {
        return outlineWidth;
    }

    @Override
    public void applyAlpha(float alpha, boolean refresh) {
        alphaValue = (int) alpha;
        if (refresh) {
            layout = null;
            notifyChange();
        }
    }

    public void setTextAlpha(int alpha) {
        alphaValue = alpha;
        layout = null;
    }

    @Override
    public void applyAlignment(Layout.Alignment alignment, boolean refresh) {
        this.alignment = alignment;
        layout = null;
        if (refresh) {
            measure();
            notifyChange();
        }
    }

    /**
     * Takes a Gravity value: right gives the opposite alignment, center the middle one.
     */
    public void setAlignment(int gravity) {
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.RIGHT) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if (horizontal == Gravity.CENTER_HORIZONTAL) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        }
        layout = null;
    }

    /**
     * Sets the outline colour.
     */
    @Override
    public void applyColor(int color) {
        outlineColor = color;
        notifyChange();
    }

    public int getTextBorderColor() {
        return outlineColor;
    }

    public void applyTextColor(int color) {
        textColor = color;
        strokeColor = color;
        layout = null;
        notifyChange();
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
        strokeColor = color;
        layout = null;
    }

    @Override
    public void applyStrokeColor(int color, boolean outline) {
        if (outline) {
            outlineColor = color;
        } else {
            textColor = color;
            strokeColor = color;
        }
        layout = null;
        notifyChange();
    }

    @Override
    public void applyShadow(int color, boolean status) {
        shadowEnabled = status;
        shadowColor = color;
        notifyChange();
    }

    public void setShadowEnabled(boolean enabled) {
        shadowEnabled = enabled;
    }

    public void setShadowRadius(int radius) {
        cookie.setShadowRadius(radius);
        redraw();
    }

    public void setShadowAlpha(int alpha) {
        cookie.setShadowAlpha(alpha);
        redraw();
    }

    public void setColorPickerMode(boolean colorPickerMode) {
        this.colorPickerMode = colorPickerMode;
        notifyChange();
    }

    public boolean isColorPickerMode() {
        return colorPickerMode;
    }

    public int getBorderColorAlpha() {
        return cookie.getBorderColorAlpha();
    }

    public void setBorderColorAlpha(int alpha) {
        cookie.setBorderColorAlpha(alpha);
        redraw();
    }

    public int getBorderTextureId() {
        return cookie.getBorderTextureId();
    }

    public void setBorderTextureId(int textureId) {
        cookie.setBorderTextureId(textureId);
        redraw();
    }

    public int getBorderGradientId() {
        return cookie.getBorderGradientId();
    }

    public void setBorderGradientId(int gradientId) {
        cookie.setBorderGradientId(gradientId);
        redraw();
    }

    public int getBubbleColor() {
        return cookie.getBubbleColor();
    }

    public void setBubbleColor(int bubbleColor) {
        cookie.setBubbleColor(bubbleColor);
        redraw();
    }

    public int getBubbleColorAlpha() {
        return cookie.getBubbleColorAlpha();
    }

    public void setBubbleColorAlpha(int bubbleColorAlpha) {
        cookie.setBubbleColorAlpha(bubbleColorAlpha);
        redraw();
    }

    public int getBubbleBorderColor() {
        return cookie.getBubbleBorderColor();
    }

    public void setBubbleBorderColor(int bubbleBorderColor) {
        cookie.setBubbleBorderColor(bubbleBorderColor);
        redraw();
    }

    public float getBubbleBorderSize() {
        return cookie.getBubbleBorderSize();
    }

    public void setBubbleBorderSize(float bubbleBorderSize) {
        cookie.setBubbleBorderSize(bubbleBorderSize);
        redraw();
    }

    public int getBubbleGlowColor() {
        return cookie.getBubbleGlowColor();
    }

    public void setBubbleGlowColor(int bubbleGlowColor) {
        cookie.setBubbleGlowColor(bubbleGlowColor);
        redraw();
    }

    public int getBubbleGlowAlpha() {
        return cookie.getBubbleGlowAlpha();
    }

    public void setBubbleGlowAlpha(int bubbleGlowAlpha) {
        cookie.setBubbleGlowAlpha(bubbleGlowAlpha);
        redraw();
    }

    public float getBubbleGlowSize() {
        return cookie.getBubbleGlowSize();
    }

    public void setBubbleGlowSize(float bubbleGlowSize) {
        cookie.setBubbleGlowSize(bubbleGlowSize);
        redraw();
    }

    public boolean getBubbleFlipHorizontal() {
        return cookie.getBubbleFlipHorizontal();
    }

    public void setBubbleFlipHorizontal(boolean bubbleFlipHorizontal) {
        cookie.setBubbleFlipHorizontal(bubbleFlipHorizontal);
        redraw();
    }

    public boolean getBubbleFlipVertical() {
        return cookie.getBubbleFlipVertical();
    }

    public void setBubbleFlipVertical(boolean bubbleFlipVertical) {
        cookie.setBubbleFlipVertical(bubbleFlipVertical);
        redraw();
    }

    public void toggleFlipHorizontal() {
        setBubbleFlipHorizontal(!cookie.getBubbleFlipHorizontal());
    }

    public void toggleFlipVertical() {
        setBubbleFlipVertical(!cookie.getBubbleFlipVertical());
    }

    public void setShapeType(DrawFigureBgHelper.ShapeType shapeType, boolean refresh) {
        this.shapeType = shapeType;
        if (refresh) {
            redraw();
        }
    }

    public void setBubbleId(int bubbleId) {
        cookie.setBubbleId(bubbleId);
        // Without a bubble the text leaves bubble (SVG) drawing, as a figure picked after a bubble draws in colour.
        if (bubbleId == -1 && drawType == DrawType.SVG) {
            drawType = DrawType.COLOR;
        }
        redraw();
    }

    public float getThickness() {
        return backgroundStyle.getThickness();
    }

    /** The figure's line width in pixels; the cookie keeps it as a share of the editor's shorter side, as TextRenderer reads it. */
    public void setThickness(float thickness) {
        cookie.setThickness(thickness / Math.min(editorWidth(), editorHeight()));
        redraw();
    }

    public boolean isCharColorMode() {
        return charColorMode;
    }

    public void setCharColorMode(boolean charColorMode) {
        this.charColorMode = charColorMode;
        notifyChange();
    }

    public LinkedHashMap<Integer, Integer> getCharColors() {
        return new LinkedHashMap<>(charMap);
    }

    public boolean hasCharColors() {
        return !charMap.isEmpty();
    }

    /** Gives every character of the text the one colour. */
    public void setAllCharColors(int color) {
        charMap.clear();
        for (int i = 0; i < textBuffer.length(); i++) {
            charMap.put(i, color);
        }
        redraw();
    }

    public void clearSelection() {
        textSelecting = false;
        notifyChange();
    }

    public int getTextAlpha() {
        return alphaValue;
    }

    public void setTexture(int textureId) {
        textColorIndex = textureId;
        redraw();
    }

    public void setTextureAlpha(int alpha) {
        cookie.setTextureAlpha(alpha);
        redraw();
    }

    public void setGradientId(int gradientId) {
        cookie.setGradientId(gradientId);
        redraw();
    }

    public void setGradientAlpha(int alpha) {
        cookie.setGradientAlpha(alpha);
        redraw();
    }

    /** A texture or a gradient fills the text, placed by the shader scale and offsets. */
    public boolean isShaderActive() {
        return textColorIndex != -1 || cookie.getGradientId() != -1;
    }

    public float getShaderScale() {
        return cookie.getShaderScale();
    }

    public void setShaderScale(float scale) {
        cookie.setShaderScale(scale);
        redraw();
    }

    public float getShaderXOffset() {
        return cookie.getShaderXOffset();
    }

    public void setShaderXOffset(float offset) {
        cookie.setShaderXOffset(offset);
        redraw();
    }

    public float getShaderYOffset() {
        return cookie.getShaderYOffset();
    }

    public void setShaderYOffset(float offset) {
        cookie.setShaderYOffset(offset);
        redraw();
    }

    public void setLetterSpacingMultiplier(float multiplier, boolean refresh) {
        letterSpacing = multiplier;
        layout = null;
        if (refresh) {
            measure();
            notifyChange();
        }
    }

    public void setLineSpacingMultiplier(float multiplier, boolean refresh) {
        lineSpace = multiplier;
        layout = null;
        if (refresh) {
            measure();
            notifyChange();
        }
    }

    public boolean isMaskFlipH() {
        return cookie.isMaskFlipH();
    }

    public void setMaskFlipH(boolean flip) {
        cookie.setMaskFlipH(flip);
        redraw();
    }

    public boolean isMaskFlipV() {
        return cookie.isMaskFlipV();
    }

    public void setMaskFlipV(boolean flip) {
        cookie.setMaskFlipV(flip);
        redraw();
    }

    public int getTextureId() {
        return textColorIndex;
    }

    public int getGradientId() {
        return cookie.getGradientId();
    }

    /** Arabic or Cyrillic text: only the fonts that have those letters are offered. */
    public boolean hasFontRestrictions() {
        return isArabicText() || isCyrillicText();
    }

    /** A locked item keeps its font. */
    public boolean isFontLocked() {
        return locked;
    }

    public void setFont(Typeface typeface, int fontId) {
        setFontId(fontId);
        setTypeface(typeface);
        redraw();
    }

    public TextPresetListener getTextPresetListener() {
        return textPresetListener;
    }

    public void setTextPresetListener(TextPresetListener listener) {
        textPresetListener = listener;
    }

    public void setTextEditorListener(listeners.TextEditorListener listener) {
        textEditorListener = listener;
    }

    public void setOnTextEditListener(listeners.TextEditorListener listener) {
        textEditListener = listener;
    }

    public void setTextColorListener(listeners.TextColorListener listener) {
        textColorListener = listener;
    }

    public boolean isDoubleTapEnabled() {
        return doubleTapEnabled;
    }

    public void setDoubleTapEnabled(boolean doubleTapEnabled) {
        this.doubleTapEnabled = doubleTapEnabled;
        lastTapTime = 0;
    }

    public void setPresetMode(boolean presetMode) {
        this.presetMode = presetMode;
    }

    public void setHighlighted(boolean highlighted) {
        framePaint.setStrokeWidth(highlighted ? 4f : 2f);
        notifyChange();
    }

    /** The item lost the selection: its gesture, editing and marks end. */
    public void onDeselected() {
        selected = false;
        dragging = false;
        textEditing = false;
        textSelecting = false;
        positioningMode = false;
        touchPoint.set(-1, -1);
        notifyChange();
    }

    /** While the keyboard is open, the text is kept in the part of the editor above it. */
    public void setKeyboardHeight(int keyboardHeight) {
        float visibleBottom = editorBounds.bottom - keyboardHeight;
        if (keyboardHeight > 0 && containerRect.bottom > visibleBottom && !editorBounds.isEmpty()) {
            moveBy(0, Math.max(visibleBottom - containerRect.bottom, editorBounds.top - containerRect.top));
        }
    }

    /**
     * The size slider's value: 50 at the smallest text size, 150 at the largest, for the size the
     * text has at a full-width editor.
     */
    public float getFontScaleValue() {
        return 50f + realSizeToScale(textSize / widthRatio(), MAX_TEXT_SIZE);
    }

    public void setFontScaleValue(float value) {
        applyFontSize(scaleToRealSize(value - 50f, MAX_TEXT_SIZE) * widthRatio());
    }

    /** The editor's width over a full-width editor's. */
    private float widthRatio() {
        return editorBounds.isEmpty() ? 1f : (float) editorBounds.width() / getMaxWidth();
    }

    /** The text size over the cookie's font size, a fraction of the editor's height that takes in the scale. */
    public float getFontSizeRatio() {
        return editorHeight() / scaleFactor;
    }

    /** Scales the text so it fills the width of the editor (the mask) and centers it there. */
    public void fitToMaskBounds() {
        if (editorBounds.isEmpty() || textBounds.isEmpty()) {
            return;
        }
        float scale = (editorBounds.width() - 2f * DEFAULT_PADDING) / textBounds.width();
        scaleFactor *= Math.min(scale, (editorBounds.height() - 2f * DEFAULT_PADDING) / textBounds.height());
        layout = null;
        centerX = editorBounds.exactCenterX();
        centerY = editorBounds.exactCenterY();
        measure();
        notifyChange();
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void setMaskEditMode(boolean maskEditMode) {
        this.maskEditMode = maskEditMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyChange();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setMirrorEditing(boolean mirrorEditing) {
        this.mirrorEditing = mirrorEditing;
        notifyChange();
    }

    public void setPositioningMode(boolean positioningMode) {
        this.positioningMode = positioningMode;
        if (positioningMode) {
            selected = true;
        }
        notifyChange();
    }

    public void setPanelHidden(boolean panelHidden) {
        this.panelHidden = panelHidden;
        notifyChange();
    }

    /** The alignment entries of the positioning menu: they only tell apart lines of one text. */
    public boolean hasExtraOptions() {
        return getLineCount() > 1;
    }

    /** On a path the text runs as one line, so the alignment entries do nothing. */
    public boolean isExtraOptionsLocked() {
        return textPathDetails.getTextPath() != null;
    }

    /** Puts the text on the path (null takes it off), keeping the path's offsets and flips. */
    public void setTextPath(TextPath path) {
        TextPathDetails.TextPathCookie pathCookie = textPathDetails.toCookie();
        pathCookie.setTextPathId(path != null ? path.getId() : -1);
        textPathDetails = path != null ? new TextPathDetails(pathCookie) : new TextPathDetails(framePaint);
        measure();
        redraw();
    }

    /** The text as laid out, one entry a line; a line keeps its closing newline. */
    public List<String> getTextLines() {
        StaticLayout staticLayout = layout();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < staticLayout.getLineCount(); i++) {
            lines.add(textBuffer.substring(staticLayout.getLineStart(i), staticLayout.getLineEnd(i)));
        }
        return lines;
    }

    public void setMirrorMode(boolean mirrorMode) {
        cookie.setMirrorMode(mirrorMode);
        redraw();
    }

    public void setMirrorAlpha(int mirrorAlpha) {
        cookie.setMirrorAlpha(mirrorAlpha);
        redraw();
    }

    public void setMirrorLevel(int mirrorLevel) {
        cookie.setMirrorLevel(mirrorLevel);
        redraw();
    }

    public void flipHorizontal() {
        cookie.setFlipHorizontal(!cookie.isFlipHorizontal());
        redraw();
    }

    public void flipVertical() {
        cookie.setFlipVertical(!cookie.isFlipVertical());
        redraw();
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        redraw();
    }

    public boolean isItalic() {
        return italic;
    }

    /** Puts the text in the middle of the editor bounds. */
    public void moveToCenter() {
        moveBy(editorBounds.exactCenterX() - centerX, editorBounds.exactCenterY() - centerY);
    }

    public void setTextBackgroundColor(int color) {
        textBackgroundColor = color;
        notifyChange();
    }

    public int getTextBackgroundColor() {
        return textBackgroundColor;
    }

    public void setTextGlowAlpha(int alpha) {
        textGlowAlpha = alpha;
        notifyChange();
    }

    public int getTextGlowAlpha() {
        return textGlowAlpha;
    }

    public void setTextGlowColor(int color) {
        textGlowColor = color;
        notifyChange();
    }

    public int getTextGlowColor() {
        return textGlowColor;
    }

    public void setTextGlowSize(int size) {
        textGlowSize = size;
        notifyChange();
    }

    public int getTextGlowSize() {
        return textGlowSize;
    }

    public void setTextMask(int maskId, boolean refresh) {
        if (maskId != textMaskId) {
            boolean original = maskId == originalMaskId;
            cookie.setMaskXOffset(original ? originalMaskXOffset : 0);
            cookie.setMaskYOffset(original ? originalMaskYOffset : 0);
        }
        textMaskId = maskId;
        if (refresh) {
            notifyChange();
        }
    }

    public int getTextMaskId() {
        return textMaskId;
    }

    public void setOriginalMaskId(int maskId) {
        originalMaskId = maskId;
        originalMaskXOffset = cookie.getMaskXOffset();
        originalMaskYOffset = cookie.getMaskYOffset();
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        layout = null;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        layout = null;
    }

    public DrawType getDrawType() {
        return drawType;
    }

    public void setDrawType(DrawType drawType) {
        this.drawType = drawType;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public TextPathDetails getTextPathDetails() {
        return textPathDetails;
    }

    /** The editor's bounds (the photo's), which a figure behind the text spans and takes its size from. */
    public Rect getContainerRect() {
        return editorBounds;
    }

    // ---- keeping the text clear of the option panels ----

    public float textLeft() {
        return containerRect.left;
    }

    public float textRight() {
        return containerRect.right;
    }

    public float textBottom() {
        return containerRect.bottom;
    }

    /** Ends a drag in progress, so the move that follows is not undone by the finger. */
    public void prepareMove() {
        dragging = false;
        touchPoint.set(-1, -1);
    }

    public void moveLeftTo(float left) {
        moveBy(left - containerRect.left, 0);
    }

    public void moveRightTo(float right) {
        moveBy(right - containerRect.right, 0);
    }

    public void moveBottomTo(float bottom) {
        moveBy(0, bottom - containerRect.bottom);
    }

    // ---- geometry ----

    public void setAngle(float angle) {
        leading = angle;
        notifyChange();
    }

    public float getAngle() {
        return leading;
    }

    public int getFontId() {
        return cookie.getFontId();
    }

    /** The id goes in the cookie, so the font picked for the text is the one its cookie names. */
    @Override
    public void setFontId(int fontId) {
        cookie.setFontId(fontId);
    }

    public void setRotation(float angle) {
        leading = angle;
    }

    @Override
    public float getRotation() {
        return leading;
    }

    public void setLeading(float leading) {
        this.leading = leading;
    }

    public float getLeading2() {
        return leading;
    }

    public RectF getTextBounds() {
        return textBounds;
    }

    public int getBottom() {
        return (int) textBounds.bottom;
    }

    public float getTextTop() {
        return textBounds.top + DEFAULT_PADDING + outlinePx();
    }

    public int getWidth() {
        return (int) Math.ceil(textBounds.width());
    }

    public int getHeight() {
        return (int) Math.ceil(textBounds.height());
    }

    @Override
    public float getWidth6() {
        return textBounds.width();
    }

    @Override
    public float getHeight6() {
        return textBounds.height();
    }

    public int getLineCount() {
        return layout().getLineCount();
    }

    @Override
    public int getLineCount2() {
        return getLineCount();
    }

    public float getLineHeight() {
        StaticLayout staticLayout = layout();
        return (float) staticLayout.getHeight() / Math.max(staticLayout.getLineCount(), 1);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isRendering() {
        return rendering;
    }

    public void setRendering(boolean rendering) {
        this.rendering = rendering;
    }

    public boolean isDecorationVisible() {
        return decorationVisible;
    }

    public void setDecorationVisible(boolean decorationVisible) {
        this.decorationVisible = decorationVisible;
    }
}
