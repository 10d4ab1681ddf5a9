/*
 * Relays each fragment back-stack change to the paint activity by passing the activity stored at
 * construction to its static back-stack handler.
 */
package com.ixlevia.telmelix.visual;

import androidx.fragment.app.FragmentManager;

public final class EditorPaintBackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final EditorPaintActivity activity;

    @Override
    public void onBackStackChanged() {
        EditorPaintActivity.handleBackStackChanged(activity);
    }

    public EditorPaintBackStackListener(EditorPaintActivity editorPaintActivity) {
        this.activity = editorPaintActivity;
    }
}
