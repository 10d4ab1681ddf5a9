/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads), whose API of this
 * shape no registry serves. It loads no ad: every load reports "no fill" through the callback that
 * the caller registers.
 */
package com.google.android.gms.ads;

/** Base listener: each event does nothing unless the subclass overrides it. */
public abstract class AdListener {
    public void onAdLoaded() {
        // no action by default
    }

    public void onAdFailedToLoad(LoadAdError error) {
        // no action by default
    }

    public void onAdClosed() {
        // no action by default
    }
}
