/*
 * Passes back stack changes from the color splash editor's fragment manager to
 * EditorColorSplashActivity's static handleBackStackChanged, along with the activity given to the
 * constructor. The other listener callbacks only forward their arguments, with this listener, to
 * static helpers in androidx.fragment.app.g0_2.
 */
package com.ixlevia.telmelix.visual;

import androidx.activity.BackEventCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class ColorSplashFragmentListener implements FragmentManager.OnBackStackChangedListener {
    /**
     * Set once in the constructor and handed to the static handler in U1, so the handler always
     * acts on the activity this listener was created for.
     */
    public final EditorColorSplashActivity activity;

    public ColorSplashFragmentListener(EditorColorSplashActivity editorColorSplashActivity) {
        super();
        activity = editorColorSplashActivity;
    }

    @Override
    public void onBackStackChangeProgressed(BackEventCompat backEvent) {
        androidx.fragment.app.g0_2.c(this, backEvent);
    }

    @Override
    public void Q1() {
        androidx.fragment.app.g0_2.a(this);
    }

    @Override
    public void R0(Fragment fragment, boolean pop) {
        androidx.fragment.app.g0_2.b(this, fragment, pop);
    }

    @Override
    public final void U1() {
        // The handler is static, so the activity instance has to be passed in explicitly.
        EditorColorSplashActivity.handleBackStackChanged(activity);
    }

    @Override
    public void z1(Fragment fragment, boolean pop) {
        androidx.fragment.app.g0_2.d(this, fragment, pop);
    }
}
