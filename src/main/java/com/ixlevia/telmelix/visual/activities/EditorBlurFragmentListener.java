/*
 * Relays each back stack change of the fragment manager to
 * EditorBlurActivity.handleBackStackChanged, passing the activity captured at construction.
 */
package com.ixlevia.telmelix.visual.activities;

import androidx.fragment.app.FragmentManager;

public final class EditorBlurFragmentListener implements FragmentManager.OnBackStackChangedListener {
    public final EditorBlurActivity activity;

    public EditorBlurFragmentListener(EditorBlurActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        EditorBlurActivity.handleBackStackChanged(this.activity);
    }
}
