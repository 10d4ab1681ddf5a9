/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads), whose API of this
 * shape no registry serves. It loads no ad: every load reports "no fill" through the callback that
 * the caller registers.
 */
package com.google.android.gms.ads;

/** Base callback: each event does nothing unless the subclass overrides it. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
        // no action by default
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
        // no action by default
    }

    public void onAdShowedFullScreenContent() {
        // no action by default
    }
}
