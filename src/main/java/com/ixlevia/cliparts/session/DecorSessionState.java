package com.ixlevia.cliparts.session;

/**
 * The tab the decor picker last showed while the app runs; reset() forgets it.
 */
public class DecorSessionState {
    private static final DecorSessionState INSTANCE = new DecorSessionState();

    private int selectedTab = -1;

    public static DecorSessionState getInstance() {
        return INSTANCE;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public void reset() {
        selectedTab = -1;
    }
}
