package app.rtb;

import com.ixlevia.telmelix.R;

/**
 * The views that the RTB SDK's full-screen ad screen looks up: the ad's frame and its close button.
 */
public final class ViewIds {
    public static final int adContainer = R.id.ad_container;
    public static final int closeButton = R.id.close_button;

    private ViewIds() {
    }
}
