/*
 * Holds four drawable resource ids as public constants, each assigned once in the static
 * initializer.
 */
package app.resources4;

import com.ixlevia.telmelix.R;

public final class DrawableResIds {
    public static final int drawableFirst;
    public static final int drawableSecond;
    public static final int drawableThird;
    public static final int drawableFourth;

    // The names the screens read: the back arrow, the recent-prompts toggle when the list is
    // open and when it is closed, and the loading animation.
    public static final int icBack;
    public static final int collapseIcon;
    public static final int expandIcon;
    public static final int loadingAnimation;

    static {
        drawableFirst = R.drawable.ic_back_button;
        drawableSecond = R.drawable.ic_recent;
        drawableThird = R.drawable.ic_recent_off;
        drawableFourth = R.drawable.loading;
        icBack = drawableFirst;
        collapseIcon = drawableSecond;
        expandIcon = drawableThird;
        loadingAnimation = drawableFourth;
    }
}
