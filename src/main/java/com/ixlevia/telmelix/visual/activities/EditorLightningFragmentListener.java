/*
 * Relays each back stack change of the fragment manager to the static
 * EditorLightningActivity.handleBackStackChanged, passing the activity captured at construction.
 */
package com.ixlevia.telmelix.visual.activities;

import androidx.fragment.app.FragmentManager;

public final class EditorLightningFragmentListener implements FragmentManager.OnBackStackChangedListener {
    public final EditorLightningActivity activity;

    public EditorLightningFragmentListener(EditorLightningActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        EditorLightningActivity.handleBackStackChanged(this.activity);
    }
}
