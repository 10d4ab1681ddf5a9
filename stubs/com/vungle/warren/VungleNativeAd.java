/*
 * Stand-in for the Vungle SDK (com.vungle.warren), which no registry serves. It loads no ad: every
 * load reports "no fill" through the callback that the caller registers.
 */
package com.vungle.warren;

import android.view.View;

public class VungleNativeAd {
    private final View view;

    public VungleNativeAd(View view) {
        this.view = view;
    }

    public View renderNativeView() {
        return view;
    }

    public void setAdVisibility(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void finishDisplayingAd() {
        setAdVisibility(false);
    }
}
