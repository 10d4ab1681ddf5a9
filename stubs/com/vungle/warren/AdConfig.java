/*
 * Stand-in for the Vungle SDK (com.vungle.warren), which no registry serves. It loads no ad: every
 * load reports "no fill" through the callback that the caller registers.
 */
package com.vungle.warren;

public class AdConfig {
    public enum AdSize { VUNGLE_MREC, VUNGLE_DEFAULT, BANNER, BANNER_SHORT, BANNER_LEADERBOARD }

    private AdSize adSize = AdSize.VUNGLE_DEFAULT;
    private boolean muted;

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }
}
