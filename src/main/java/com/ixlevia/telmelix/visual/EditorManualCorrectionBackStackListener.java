/*
 * Relays fragment back-stack changes to the manual-correction activity. The listener keeps the
 * activity it was built with and, on each change, passes it to that activity's static handler.
 */
package com.ixlevia.telmelix.visual;

import androidx.fragment.app.FragmentManager;

public final class EditorManualCorrectionBackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final EditorManualCorrectionActivity activity;

    @Override
    public void onBackStackChanged() {
        EditorManualCorrectionActivity.handleBackStackChanged(activity);
    }

    public EditorManualCorrectionBackStackListener(EditorManualCorrectionActivity editorManualCorrectionActivity) {
        this.activity = editorManualCorrectionActivity;
    }
}
