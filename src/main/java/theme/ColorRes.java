package theme;

import com.ixlevia.telmelix.R;

/**
 * The colours of a screen's toolbar in the app's dark theme: the bar's background, and the tint of
 * its icons and title.
 */
public final class ColorRes {
    public static final int toolbarBackgroundColor = R.color.component_background;
    public static final int toolbarIconColor = R.color.icon_tint;

    private ColorRes() {
    }
}
