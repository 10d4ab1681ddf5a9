package com.ixlevia.cliparts.session;

/**
 * What the clipart picker remembers while the app runs: the tab and the category last chosen.
 * clear() forgets both when the picker starts over.
 */
public class ClipartSessionState {
    private static final ClipartSessionState INSTANCE = new ClipartSessionState();

    private int selectedTab = -1;
    private int categoryId = -1;

    public static ClipartSessionState getInstance() {
        return INSTANCE;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void clear() {
        selectedTab = -1;
        categoryId = -1;
    }
}
