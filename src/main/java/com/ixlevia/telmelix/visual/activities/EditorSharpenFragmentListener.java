/*
 * Relays each back stack change of the fragment manager to the static
 * EditorSharpenActivity.handleBackStackChanged, passing the activity captured at construction.
 */
package com.ixlevia.telmelix.visual.activities;

import androidx.fragment.app.FragmentManager;

public final class EditorSharpenFragmentListener implements FragmentManager.OnBackStackChangedListener {
    public final EditorSharpenActivity activity;

    public EditorSharpenFragmentListener(EditorSharpenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        EditorSharpenActivity.handleBackStackChanged(this.activity);
    }
}
