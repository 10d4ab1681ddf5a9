package com.ixlevia.telmelix.core;

/**
 * Layout choices of the running session that the screens' helpers share.
 */
public final class AppSession {
    private AppSession() {
    }

    /** On tablet layouts a help box keeps its vertical centre over its target when it resizes. */
    public static boolean isHelpCentered() {
        return AppCore.isTabletLayout();
    }
}
