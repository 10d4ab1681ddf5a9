package com.ixlevia.telmelix.core;

/**
 * Layout choices of the running session that the screens' helpers share.
 */
public final class AppSession {
    private AppSession() {
    }

    private static int mode;

    /** The editing mode of the session (0: a plain photo, as after a saved frame collage). */
    public static void setMode(int mode) {
        AppSession.mode = mode;
    }

    /** On tablet layouts a help box keeps its vertical centre over its target when it resizes. */
    public static boolean isHelpCentered() {
        return AppCore.isTabletLayout();
    }
}
