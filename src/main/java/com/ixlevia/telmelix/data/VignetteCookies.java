package com.ixlevia.telmelix.data;

import java.io.Serializable;

/**
 * A vignette (op 34): its strength, its centre as fractions of the image size, its colour and
 * blend mode, as VignetteAlgorithm reads them.
 */
public class VignetteCookies implements Serializable {
    private static final long serialVersionUID = 1L;

    private final float value;
    private final float vignetteX;
    private final float vignetteY;
    private final int color;
    private final int mode;

    public VignetteCookies(float value, float vignetteX, float vignetteY, int color, int mode) {
        this.value = value;
        this.vignetteX = vignetteX;
        this.vignetteY = vignetteY;
        this.color = color;
        this.mode = mode;
    }

    public float getValue() {
        return value;
    }

    public float getVignetteX() {
        return vignetteX;
    }

    public float getVignetteY() {
        return vignetteY;
    }

    public int getColor() {
        return color;
    }

    public int getMode() {
        return mode;
    }
}
