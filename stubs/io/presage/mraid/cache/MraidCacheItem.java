/*
 * Stand-in for the Ogury ad SDK (io.presage), which no registry serves; it loads no ad.
 * A loaded MRAID page kept for later display: its view.
 */
package io.presage.mraid.cache;

import android.view.View;

public class MraidCacheItem {
    private final View view;

    public MraidCacheItem(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
