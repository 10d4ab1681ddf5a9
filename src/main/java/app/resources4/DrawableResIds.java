/*
 * Holds four drawable resource ids as public constants, each assigned once in the static
 * initializer.
 */
package app.resources4;

import com.ixlevia.telmelix.R;

public final class DrawableResIds {
    public static final int icBackButton;
    public static final int icRecent;
    public static final int icRecentOff;
    public static final int loading;

    // The names the screens read: the back arrow, the recent-prompts toggle when the list is
    // open and when it is closed, and the loading animation.
    public static final int icBack;
    public static final int collapseIcon;
    public static final int expandIcon;
    public static final int loadingAnimation;

    static {
        icBackButton = R.drawable.ic_back_button;
        icRecent = R.drawable.ic_recent;
        icRecentOff = R.drawable.ic_recent_off;
        loading = R.drawable.loading;
        icBack = icBackButton;
        collapseIcon = icRecent;
        expandIcon = icRecentOff;
        loadingAnimation = loading;
    }
}
