package com.ixlevia.telmelix.data;

import android.net.Uri;

import java.io.Serializable;

/**
 * A watermark (op 8): the watermark's id, its font, colour and alpha, its text and scale; the font
 * name and uri let a project find a custom font again. The uri is kept as a string, as TextCookie
 * keeps its font's.
 */
public class WatermarkCookies implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int id;
    private int fontId;
    private final int watermarkColor;
    private final int watermarkAlpha;
    private final String text;
    private final float scale;
    private String fontName;
    private String fontUri;

    public WatermarkCookies(int id, int fontId, int watermarkColor, int watermarkAlpha, String text, float scale) {
        this.id = id;
        this.fontId = fontId;
        this.watermarkColor = watermarkColor;
        this.watermarkAlpha = watermarkAlpha;
        this.text = text;
        this.scale = scale;
    }

    public int getId() {
        return id;
    }

    public int getFontId() {
        return fontId;
    }

    public void setFontId(int fontId) {
        this.fontId = fontId;
    }

    public int getWatermarkColor() {
        return watermarkColor;
    }

    public int getWatermarkAlpha() {
        return watermarkAlpha;
    }

    public String getText() {
        return text;
    }

    public float getScale() {
        return scale;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public Uri getFontUri() {
        return fontUri == null ? null : Uri.parse(fontUri);
    }

    public void setFontUri(Uri fontUri) {
        this.fontUri = fontUri == null ? null : fontUri.toString();
    }
}
