/*
 * Relays each back stack change of the fragment manager to
 * EditorHSLActivity.handleBackStackChanged, passing the activity captured at construction.
 */
package com.ixlevia.telmelix.visual.activities;

import androidx.fragment.app.FragmentManager;

public final class EditorHslFragmentListener implements FragmentManager.OnBackStackChangedListener {
    public final EditorHSLActivity activity;

    public EditorHslFragmentListener(EditorHSLActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        EditorHSLActivity.handleBackStackChanged(this.activity);
    }
}
