package com.ixlevia.telmelix.visual.components;

import android.widget.TextView;

/**
 * Pager adapter side of ClipartSwipeyTabs: how many tabs there are and the title view of each.
 */
public interface SwipeyTabsProvider {

    int getCount();

    TextView createTabView(int position, ClipartSwipeyTabs root);
}
