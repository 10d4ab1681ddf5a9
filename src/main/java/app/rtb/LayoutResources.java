package app.rtb;

import com.ixlevia.telmelix.R;

/**
 * The layout of the RTB SDK's full-screen ad screen.
 */
public final class LayoutResources {
    public static final int fullscreenLayout = R.layout.rtb_fullscreen_activity;

    private LayoutResources() {
    }
}
