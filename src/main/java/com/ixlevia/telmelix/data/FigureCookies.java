package com.ixlevia.telmelix.data;

import com.ixlevia.telmelix.visual.components.FigureViewComponent.FigureType;

import java.io.Serializable;

/**
 * One figure drawn over the photo (oval, arrow, rectangle, ...): its start and end points, size and
 * corner radius as fractions of the photo width, its angle, stroke and fill colours and alphas, and
 * its glow (size, colour, alpha, and how many stroke widths a glow step adds).
 */
public class FigureCookies implements Serializable {
    private final float x1;
    private final float x2;
    private final float y1;
    private final float y2;
    private final float angle;
    private final int color;
    private final int alpha;
    private final float width;
    private final int glowAlpha;
    private final float glowSize;
    private final int glowColor;
    private final FigureType type;
    private final boolean drawSideControls;
    private final int fillColor;
    private final int fillAlpha;
    private final float glowMultiplier;
    private final float cornerRadius;

    public FigureCookies(float x1, float x2, float y1, float y2, float angle, int color,
                         int alpha, float width, int glowAlpha, float glowSize, int glowColor, FigureType type,
                         boolean drawSideControls, int fillColor, int fillAlpha, float glowMultiplier, float cornerRadius) {
        this.x1 = x1;
        this.x2 = x2;
        this.y1 = y1;
        this.y2 = y2;
        this.angle = angle;
        this.color = color;
        this.alpha = alpha;
        this.width = width;
        this.glowAlpha = glowAlpha;
        this.glowSize = glowSize;
        this.glowColor = glowColor;
        this.type = type;
        this.drawSideControls = drawSideControls;
        this.fillColor = fillColor;
        this.fillAlpha = fillAlpha;
        this.glowMultiplier = glowMultiplier;
        this.cornerRadius = cornerRadius;
    }

    public float getX1() {
        return x1;
    }

    public float getX2() {
        return x2;
    }

    public float getY1() {
        return y1;
    }

    public float getY2() {
        return y2;
    }

    public float getAngle() {
        return angle;
    }

    public int getColor() {
        return color;
    }

    public int getAlpha() {
        return alpha;
    }

    public float getWidth() {
        return width;
    }

    public int getGlowAlpha() {
        return glowAlpha;
    }

    public float getGlowSize() {
        return glowSize;
    }

    public int getGlowColor() {
        return glowColor;
    }

    public FigureType getType() {
        return type;
    }

    public boolean getDrawSideControls() {
        return drawSideControls;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public float getGlowMultiplier() {
        return glowMultiplier;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }
}
