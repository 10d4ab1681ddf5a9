/*
 * Adapts FragmentManager.p_2 for one PixabayGalleryFragment, which is stored in a final field when
 * the listener is built. U1 calls PixabayGalleryFragment.handleBack with that fragment. The other
 * four overrides each pass this, plus their own arguments, to a static method of g0_2.
 */
package com.ixlevia.pixabay;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.g0_2;

public final class PixabayGalleryFragmentListener implements FragmentManager.p_2 {

    public final PixabayGalleryFragment fragment;

    public PixabayGalleryFragmentListener(PixabayGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void K0(androidx.activity.b_2 backEvent) {
        g0_2.c(this, backEvent);
    }

    @Override
    public void Q1() {
        g0_2.a(this);
    }

    @Override
    public void R0(Fragment target, boolean pop) {
        g0_2.b(this, target, pop);
    }

    @Override
    public void U1() {
        // The stored fragment is passed to a static handler rather than having a method called on
        // it.
        PixabayGalleryFragment.handleBack(fragment);
    }

    @Override
    public void z1(Fragment target, boolean pop) {
        g0_2.d(this, target, pop);
    }
}
