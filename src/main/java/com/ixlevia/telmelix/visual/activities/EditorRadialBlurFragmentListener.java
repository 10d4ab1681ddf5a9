/*
 * Relays each back stack change of the fragment manager to the static
 * EditorRadialBlurActivity.handleBackStackChanged, passing the activity captured at construction.
 */
package com.ixlevia.telmelix.visual.activities;

import androidx.fragment.app.FragmentManager;

public final class EditorRadialBlurFragmentListener implements FragmentManager.OnBackStackChangedListener {
    public final EditorRadialBlurActivity activity;

    public EditorRadialBlurFragmentListener(EditorRadialBlurActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        EditorRadialBlurActivity.handleBackStackChanged(this.activity);
    }
}
