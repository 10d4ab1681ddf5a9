/*
 * Relays each back stack change of the fragment manager to
 * AddOnsSwipeyTabsActivity.handleBackStackChanged, passing the activity captured at construction.
 */
package com.ixlevia.telmelix.visual.activities;

import androidx.fragment.app.FragmentManager;

public final class AddOnsSwipeyTabsFragmentListener implements FragmentManager.OnBackStackChangedListener {
    public final AddOnsSwipeyTabsActivity activity;

    public AddOnsSwipeyTabsFragmentListener(AddOnsSwipeyTabsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        AddOnsSwipeyTabsActivity.handleBackStackChanged(this.activity);
    }
}
