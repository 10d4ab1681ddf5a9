/*
 * Relays each back stack change of the fragment manager to the static
 * EditorTextStartDialogActivity.handleBackStackChanged, passing the activity given to the
 * constructor.
 */
package com.ixlevia.telmelix.visual.activities;

import androidx.fragment.app.FragmentManager;

public final class EditorTextStartDialogFragmentListener implements FragmentManager.OnBackStackChangedListener {
    public final EditorTextStartDialogActivity activity;

    public EditorTextStartDialogFragmentListener(EditorTextStartDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        EditorTextStartDialogActivity.handleBackStackChanged(this.activity);
    }
}
