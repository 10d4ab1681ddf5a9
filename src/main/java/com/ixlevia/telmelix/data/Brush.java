package com.ixlevia.telmelix.data;

/**
 * A round brush of the brush lists: its radius in pixels, its colour and whether its edge is
 * blurred. BASE_SIZE is the size the paint tool starts from (a quarter of it), BITMAP_SIZE the
 * side of a brush's preview bitmap.
 */
public class Brush {
    public static final float BASE_SIZE = 80f;
    public static final float BITMAP_SIZE = 100f;

    private final float size;
    private int color;
    private final boolean blur;

    public Brush(float size, int color, boolean blur) {
        this.size = size;
        this.color = color;
        this.blur = blur;
    }

    public float getSize() {
        return size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isBlur() {
        return blur;
    }
}
