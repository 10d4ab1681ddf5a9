package com.ixlevia.telmelix.utils;

/**
 * Tells the ad controller, through ActivityHelper, that the soft keyboard was shown or hidden by
 * the app, so the banner gives way to it.
 */
public final class KeyboardActions {
    private KeyboardActions() {
    }

    public static void setKeyboardVisible(boolean visible) {
        ActivityHelper.setNonPersonalized(visible);
    }
}
