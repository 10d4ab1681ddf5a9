/*
 * Holds app-wide constants: fixed option tables for JPEG quality, font size, line width and brush
 * size, plus values read once from AppCore's config and context when the class is first
 * initialized. The static block fills FLOAT_INDEX_TABLE, sizes the dialog padding from a dimension
 * resource and picks the two store links by a config flag. AppCore must therefore have its config
 * and context ready before any field here is first read.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.core.AppCore;

import app.resources.DimenRes;

import java.text.SimpleDateFormat;

public class AppConstants {
    /**
     * All three version flags come from the one debug check: FULL_VERSION takes its value and the
     * other two take its negation.
     */
    public static final boolean FULL_VERSION = AppCore.isDebugEnabled();
    public static final boolean LITE_VERSION = !AppCore.isDebugEnabled();
    public static final boolean ADS_VERSION = !AppCore.isDebugEnabled();

    /**
     * Available JPEG qualities for saving.
     */
    public static final int[] JPEG_QUALITIES = new int[] { 75, 90, 100 };

    /**
     * Available sizes for the font.
     */
    public static final float[] FONT_SIZES = new float[] { 3, 4, 5, 6, 7, 8, 10, 12, 14, 18, 22, 26, 40, 60, 90 };

    /**
     * Available widths for the lines.
     */
    public static final float[] LINE_WIDTHS = new float[] { 1, 1.5f, 2, 2.5f, 3, 3.5f, 4, 4.5f, 5, 5.5f, 6, 6.5f, 7 };

    /**
     * Available sizes for the brush.
     */
    public static final float[] BRUSH_SIZES = new float[] { 7, 9, 11, 13, 15, 17, 19, 21, 23, 25 };

    /**
     * Storage the float values of the index.
     */
    public static final float[] FLOAT_INDEX_TABLE = new float[101];

    /**
     * Blank final, assigned in the static block below from a dimension resource.
     */
    public static final int DIALOG_PADDING;

    public static final String STORE_URL;
    public static final String MARKET_URL;

    public static final String[] EU_COUNTRY_CODES = new String[] {"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
                    "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB"};

    public static final boolean PREMIUM_FEATURE = AppCore.getAppConfig().premiumFeature;

    /**
     * Pattern has only minute and second fields, with no hour field.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("mm:ss");

    public static final boolean DEBUG_MODE = AppCore.getAppConfig().debugMode;

    static {
        // Entry i holds i as a float, so indexes 0 to 100 map to 0f to 100f.
        for (int i = 0; i < FLOAT_INDEX_TABLE.length; i++) {
            FLOAT_INDEX_TABLE[i] = i;
        }

        // Twice the dialogPadding dimension in pixels; for example, 12 px gives 24.
        DIALOG_PADDING = AppCore.getAppContext().getResources().getDimensionPixelSize(DimenRes.dialogPadding) * 2;

        // Both links follow the same config flag, so the web link and the app-store link always
        // point to the same store.
        STORE_URL = AppCore.getAppConfig().isAmazon ? "http://www.amazon.com/gp/mas/dl/android?p=com.example.editor&showAll=1" :
                "http://play.google.com/store/search?q=pub:ExamplePublisher";
        MARKET_URL = AppCore.getAppConfig().isAmazon ? "amzn://apps/android?p=com.example.editor&showAll=1" :
                "market://search?q=pub:ExamplePublisher";
    }
}
