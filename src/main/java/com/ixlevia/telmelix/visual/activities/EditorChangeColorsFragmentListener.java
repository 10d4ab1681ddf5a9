/*
 * Relays each back stack change of the fragment manager to
 * EditorChangeColorsActivity.updateSettingsVisibilityFor, passing the activity given to the
 * constructor as its only argument.
 */
package com.ixlevia.telmelix.visual.activities;

import androidx.fragment.app.FragmentManager;

public final class EditorChangeColorsFragmentListener implements FragmentManager.OnBackStackChangedListener {
    public final EditorChangeColorsActivity activity;

    public EditorChangeColorsFragmentListener(EditorChangeColorsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        EditorChangeColorsActivity.updateSettingsVisibilityFor(this.activity);
    }
}
