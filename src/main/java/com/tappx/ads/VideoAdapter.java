/*
 * Adapter for VideoAd instances that renders through a VideoRenderer. Factory accepts only VideoAd
 * and creates adapters that share one AdSource. Rendering registers the ad's data with the source,
 * then renders through a new renderer that reports to the listener, and release frees that
 * renderer.
 */
package com.tappx.ads;

import android.content.Context;

/**
 * Adapter that renders video ads through a VideoRenderer.
 */
public final class VideoAdapter extends AdAdapter {

    private VideoRenderer renderer;

    VideoAdapter(AdSource adSource) {
        super(adSource);
    }

    /**
     * Uses the video's own duration when it is positive, otherwise the base adapter's duration, so
     * 0 or -1 falls back to the default.
     */
    protected long getDurationFor(VideoAd videoAd) {
        final int duration = videoAd.getDuration();
        if (duration > 0) {
            return duration;
        }
        return super.getAdDuration(videoAd);
    }

    @Override
    protected long getAdDuration(Ad ad) {
        return getDurationFor((VideoAd) ad);
    }

    protected void loadContent(Context context, AdAdapterListener listener, VideoAd videoAd) {
        getAdSource().register(videoAd.getAdData());
        renderer = new VideoRenderer(context);
        renderer.render(videoAd, listener);
    }

    @Override
    protected void renderAd(Context context, AdAdapterListener listener, Ad ad) {
        loadContent(context, listener, (VideoAd) ad);
    }

    @Override
    protected void release() {
        if (renderer != null) {
            renderer.release();
        }
        // Clearing the field makes a second release do nothing.
        renderer = null;
    }

    public static final class Factory implements AdAdapterFactory {

        private final AdSource source;

        public Factory(AdSource source) {
            this.source = source;
        }

        @Override
        public AdAdapter create() {
            return new VideoAdapter(source);
        }

        @Override
        public boolean accepts(Ad ad) {
            return ad instanceof VideoAd;
        }
    }
}
