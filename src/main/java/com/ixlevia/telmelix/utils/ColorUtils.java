package com.ixlevia.telmelix.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

import java.util.Vector;

/**
 * The hue palette of the colour scrollbars, theme colours, tag backgrounds and screen sizes.
 */
public final class ColorUtils {
    /** One palette entry per degree of hue, at full saturation and brightness. */
    private static final int PALETTE_SIZE = 360;
    private static final int SHADOW_COLOR = 0x33000000;

    private ColorUtils() {
    }

    // ---- hue palette

    public static int getPaletteSize() {
        return PALETTE_SIZE;
    }

    @ColorInt
    public static int getColorAt(int index) {
        return Color.HSVToColor(new float[]{index % PALETTE_SIZE, 1f, 1f});
    }

    /** Palette position (hue in degrees, 0..360) of a colour. */
    public static float getColorPosition(@ColorInt int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[0];
    }

    /** The palette colour with the same hue as color. */
    @ColorInt
    public static int defaultColorFor(@ColorInt int color) {
        return getColorAt((int) getColorPosition(color));
    }

    /** Fills a width x height ARGB buffer with the palette running left to right. */
    public static void fillPalette(int[] pixels, int width, int height) {
        for (int x = 0; x < width; x++) {
            int color = getColorAt(x * PALETTE_SIZE / width);
            for (int y = 0; y < height; y++) {
                pixels[y * width + x] = color;
            }
        }
    }

    // ---- theme

    @ColorInt
    public static int getAttributeColor(Context context, @AttrRes int attr) {
        return ThemeUtils.getAttributeColor(context, attr);
    }

    @ColorInt
    public static int getAttrColor(Context context, @AttrRes int attr) {
        return ThemeUtils.getAttributeColor(context, attr);
    }

    @ColorInt
    public static int resolveThemeAttr(Context context, @AttrRes int attr) {
        return ThemeUtils.getAttributeColor(context, attr);
    }

    public static int getIdentifier(String name, String type) {
        return ThemeUtils.getResourceId(name, type);
    }

    public static int getResourceId(String name, String type) {
        return ThemeUtils.getResourceId(name, type);
    }

    /** The system bar colours from the activity's theme (see ThemeUtils.applyWindowStyle). */
    public static void applyColors(Activity activity) {
        ThemeUtils.applyWindowStyle(activity);
    }

    public static void applyStatusBarColor(Activity activity) {
        ThemeUtils.applyWindowStyle(activity);
    }

    public static void applyWindowColors(Activity activity) {
        ThemeUtils.applyWindowStyle(activity);
    }

    public static void applyTheme(Activity activity) {
        ThemeUtils.applyWindowStyle(activity);
    }

    public static void setupStatusBar(Activity activity) {
        ThemeUtils.applyWindowStyle(activity);
    }

    public static void setupActivity(Activity activity) {
        ThemeUtils.applyWindowStyle(activity);
    }

    public static void setupColors(Activity activity) {
        ThemeUtils.applyWindowStyle(activity);
    }

    // ---- drawables

    /** A rounded rectangle in color over a soft shadow offset by (shadowDx, shadowDy). */
    public static Drawable createRoundedBackground(int cornerRadius, @ColorInt int color, int shadowDx, int shadowDy) {
        GradientDrawable shadow = new GradientDrawable();
        shadow.setCornerRadius(cornerRadius);
        shadow.setColor(SHADOW_COLOR);
        GradientDrawable body = new GradientDrawable();
        body.setCornerRadius(cornerRadius);
        body.setColor(color);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{
                new InsetDrawable(shadow, Math.max(shadowDx, 0), Math.max(shadowDy, 0), Math.max(-shadowDx, 0), Math.max(-shadowDy, 0)),
                new InsetDrawable(body, Math.max(-shadowDx, 0), Math.max(-shadowDy, 0), Math.max(shadowDx, 0), Math.max(shadowDy, 0))
        });
        return layers;
    }

    public static StateListDrawable createPressedStateDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{android.R.attr.state_selected}, pressed);
        states.addState(new int[]{}, normal);
        return states;
    }

    // ---- screen

    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** A new vector with the same entries, so the undo history keeps its own list. */
    public static <T> Vector<T> cloneCookiesVector(Vector<T> cookies) {
        return new Vector<>(cookies);
    }
}
