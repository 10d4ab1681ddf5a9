/*
 * Holds three resource ids, the last one a menu, as constants assigned in the static initializer.
 */
package app.resources4;

public final class StringResIds {
    public static final int stringFirst;
    public static final int stringSecond;
    public static final int text2ImageResult;

    static {
        stringFirst = 2131689485;
        stringSecond = 2131689493;
        text2ImageResult = com.ixlevia.telmelix.R.menu.text2_image_result;
    }
}
