/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads), whose API of this
 * shape no registry serves. It loads no ad: every load reports "no fill" through the callback that
 * the caller registers.
 */
package com.google.android.gms.ads;

public final class VideoController {
    private final boolean hasVideo;
    private boolean playing;

    public VideoController(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public boolean hasVideoContent() {
        return hasVideo;
    }

    public void play() {
        playing = hasVideo;
    }

    public void pause() {
        playing = false;
    }
}
