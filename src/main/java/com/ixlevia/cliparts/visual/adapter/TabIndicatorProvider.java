package com.ixlevia.cliparts.visual.adapter;

import android.widget.TextView;

/**
 * Pager adapter side of ClipartSwipeyTabs: how many tabs there are and the title view of each.
 */
public interface TabIndicatorProvider {

    int getCount();

    TextView createTabView(int position, ClipartSwipeyTabs root);
}
