/*
 * Relays each back stack change of the fragment manager to the static
 * EditorSelectiveColorActivity.handleBackStackChanged, passing the activity given to the
 * constructor.
 */
package com.ixlevia.telmelix.visual.activities;

import androidx.fragment.app.FragmentManager;

public final class EditorSelectiveColorFragmentListener implements FragmentManager.OnBackStackChangedListener {
    public final EditorSelectiveColorActivity activity;

    public EditorSelectiveColorFragmentListener(EditorSelectiveColorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        EditorSelectiveColorActivity.handleBackStackChanged(this.activity);
    }
}
