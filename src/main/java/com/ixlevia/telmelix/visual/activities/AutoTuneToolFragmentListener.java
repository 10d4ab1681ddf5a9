/*
 * Relays each back stack change of the fragment manager to
 * AutoTuneToolActivity.handleBackStackChanged, passing the activity captured at construction.
 */
package com.ixlevia.telmelix.visual.activities;

import androidx.fragment.app.FragmentManager;

public final class AutoTuneToolFragmentListener implements FragmentManager.OnBackStackChangedListener {
    public final AutoTuneToolActivity activity;

    public AutoTuneToolFragmentListener(AutoTuneToolActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        AutoTuneToolActivity.handleBackStackChanged(this.activity);
    }
}
