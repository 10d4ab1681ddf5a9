package com.ixlevia.telmelix.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;

import com.ixlevia.posters.ui.layer.BaseTextComponent;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.CustomFont;

/**
 * Draws a watermark's text in the bottom right corner of a width x height area. The text takes
 * the colour and alpha of the text component it is bound to (a plain half-transparent white while
 * it keeps its default look), the font given by id (the editor's default font for
 * Integer.MIN_VALUE or an unknown id), and a size of 5% of the area's shorter side times its
 * scale; it keeps a margin of half its height from the edges. Changes take effect on prepare,
 * refresh or update; while paused nothing is drawn.
 */
public class TextRenderer {
    private static final float TEXT_SIZE_RATIO = 0.05f;

    public int width;
    public int height;

    private final BaseTextComponent<?> component;
    private final boolean isDefaultText;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private int watermarkId;
    private String text;
    private float scale;
    private int fontId = Integer.MIN_VALUE;
    private boolean paused;

    public TextRenderer(BaseTextComponent<?> component, int watermarkId, boolean isDefaultText, String text,
                        int width, int height, float scale) {
        this.component = component;
        this.watermarkId = watermarkId;
        this.isDefaultText = isDefaultText;
        this.text = text;
        this.width = width;
        this.height = height;
        this.scale = scale;
        prepare();
    }

    /**
     * Takes the current colour, font, size and text for the next draw.
     */
    public void prepare() {
        if (isDefaultText) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(128);
        } else {
            TextPaint componentPaint = component.getTextPaint();
            paint.setColor(componentPaint.getColor());
            paint.setAlpha(componentPaint.getAlpha());
        }
        CustomFont font = AppCore.getEditorCore().getFontById(fontId);
        if (font == null) {
            font = AppCore.getEditorCore().getDefaultFont();
        }
        paint.setTypeface(font.getTypeface());
        paint.setTextSize(Math.min(width, height) * TEXT_SIZE_RATIO * scale);
        paint.getTextBounds(text, 0, text.length(), textBounds);
    }

    public void refresh() {
        prepare();
        component.notifyChange();
    }

    public void pause() {
        paused = true;
    }

    public void update() {
        paused = false;
        refresh();
    }

    public void draw(Canvas canvas) {
        if (paused || text.isEmpty()) {
            return;
        }
        int margin = textBounds.height() / 2;
        float x = width - margin - textBounds.right;
        float y = height - margin - textBounds.bottom;
        canvas.drawText(text, x, y, paint);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        setText(text, true);
    }

    public void setText(String text, boolean refresh) {
        this.text = text == null ? "" : text;
        if (refresh) {
            refresh();
        }
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        setScale(scale, true);
    }

    public void setScale(float scale, boolean refresh) {
        this.scale = scale;
        if (refresh) {
            refresh();
        }
    }

    public int getFontId() {
        return fontId;
    }

    public void setFontId(int fontId) {
        setFontId(fontId, true);
    }

    public void setFontId(int fontId, boolean refresh) {
        this.fontId = fontId;
        if (refresh) {
            refresh();
        }
    }

    public void setWatermarkId(int watermarkId, boolean refresh) {
        this.watermarkId = watermarkId;
        if (refresh) {
            refresh();
        }
    }
}
