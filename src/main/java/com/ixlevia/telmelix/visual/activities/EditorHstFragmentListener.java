/*
 * Relays each back stack change of the fragment manager to
 * EditorHSTActivity.handleBackStackChanged, passing the activity captured at construction.
 */
package com.ixlevia.telmelix.visual.activities;

import androidx.fragment.app.FragmentManager;

public final class EditorHstFragmentListener implements FragmentManager.OnBackStackChangedListener {
    public final EditorHSTActivity activity;

    public EditorHstFragmentListener(EditorHSTActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        EditorHSTActivity.handleBackStackChanged(this.activity);
    }
}
