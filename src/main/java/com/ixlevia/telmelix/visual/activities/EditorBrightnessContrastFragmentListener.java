/*
 * Relays each back stack change of the fragment manager to the static
 * EditorBrightnessContrastActivity.handleBackStackChanged, passing the activity given to the
 * constructor.
 */
package com.ixlevia.telmelix.visual.activities;

import androidx.fragment.app.FragmentManager;

public final class EditorBrightnessContrastFragmentListener implements FragmentManager.OnBackStackChangedListener {
    public final EditorBrightnessContrastActivity activity;

    public EditorBrightnessContrastFragmentListener(EditorBrightnessContrastActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        EditorBrightnessContrastActivity.handleBackStackChanged(this.activity);
    }
}
