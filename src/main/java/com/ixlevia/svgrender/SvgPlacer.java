package com.ixlevia.svgrender;

/**
 * Places the stickers that arrive without saved cookies: each one after the first since the last
 * reset lands one more step right and down of the centered position, so stickers added in a row
 * fan out instead of stacking on one spot. The step wraps after a few stickers, so none leaves the
 * surface. Offsets are fractions of the surface size, as SvgImageView keeps them.
 */
public final class SvgPlacer {
    private static final float STEP = 0.05f;
    private static final int STEPS = 5;

    private static int placed;

    private SvgPlacer() {
    }

    /** The next sticker is placed at the center again. */
    public static void reset() {
        placed = 0;
    }

    static void place(SvgInfo info, SvgImageView view) {
        float shift = STEP * (placed % STEPS);
        placed++;
        float offsetX = (1.0f - info.relativeWidth) / 2 + shift;
        float offsetY = (1.0f - info.relativeHeight) / 2 + shift;
        info.cookies.setLeftOffset(offsetX);
        info.cookies.setTopOffset(offsetY);
        info.lastCookies.setLeftOffset(offsetX);
        info.lastCookies.setTopOffset(offsetY);
        view.invalidate();
    }
}
