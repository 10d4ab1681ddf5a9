/*
 * Forwards every back stack change to the static MaskSettingsFragment.handleBackStackChanged,
 * passing the fragment supplied at construction.
 */
package com.ixlevia.telmelix.visual.fragment;

import androidx.fragment.app.FragmentManager;

public final class MaskSettingsBackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final MaskSettingsFragment fragment;

    public MaskSettingsBackStackListener(MaskSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onBackStackChanged() {
        MaskSettingsFragment.handleBackStackChanged(this.fragment);
    }
}
