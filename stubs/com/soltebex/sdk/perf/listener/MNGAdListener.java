/*
 * Stand-in for the MNG ad SDK (com.soltebex, renamed), whose internals no registry
 * serves: what an ad view tells its owner.
 */
package com.soltebex.sdk.perf.listener;

public interface MNGAdListener {
    void onAdLoaded(MNGAd ad);

    void onError(MNGAd ad, Exception e);

    void onAdClicked(MNGAd ad);

    void notfiyAdCompleted(MNGAd ad);
}
