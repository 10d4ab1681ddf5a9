/*
 * Stand-in for the MNG ad SDK (com.soltebex, renamed), whose internals no registry
 * serves: the ad server's answer as the SDK hands it to its full-screen screen. No
 * request is sent here: the code that starts the screen hands in the ad's markup.
 */
package com.soltebex.sdk.perf.request;

import java.io.Serializable;

public class MNGRequestAdResponse implements Serializable {
    private final String mAdContent;
    private final boolean mVpaid;
    private final int mDisplayDuration;

    /**
     * @param adContent the ad's HTML markup
     * @param vpaid whether the creative is a VPAID ad, which ends itself
     * @param displayDuration seconds after which the interstitial closes by itself, 0 for never
     */
    public MNGRequestAdResponse(String adContent, boolean vpaid, int displayDuration) {
        mAdContent = adContent;
        mVpaid = vpaid;
        mDisplayDuration = displayDuration;
    }

    public String getAdContent() {
        return mAdContent;
    }

    public boolean isVpaid() {
        return mVpaid;
    }

    public int getDisplayDuration() {
        return mDisplayDuration;
    }
}
