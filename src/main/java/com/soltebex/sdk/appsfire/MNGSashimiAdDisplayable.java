/*
 * Native ad that reports loaded only after the first image and the icon have both downloaded. When
 * metadata arrives, both downloads start, and the load is reported as failed at most once per
 * metadata response. The ad keeps at most one DisplayHelper (Extended or Minimal layout) and one
 * PrimaryHelper. Each new helper destroys the one it replaces, and both are released before a load
 * and on destroy. setSkipLoad(true) makes loadAd do nothing.
 */
package com.soltebex.sdk.appsfire;

import android.content.Context;

import com.soltebex.sdk.appsfire.layout.SashimiLayout;
import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.MNGAdSize;

import downloader.AssetDownloader;

public class MNGSashimiAdDisplayable extends MNGNativeAd {

    private boolean skipLoad;
    private Context context;

    private DisplayHelper displayHelper;
    private PrimaryHelper primaryHelper;

    private String iconUrl;
    private String imageUrl;


    /**
     * Per-load flags. Both must be true before success is reported, and failureNotified keeps two
     * failing downloads from reporting twice.
     */
    private boolean iconLoaded;
    private boolean imageLoaded;
    private boolean failureNotified;

    public MNGSashimiAdDisplayable(Context context, String placementId) {
        super(context, placementId);
        this.context = context;
    }

    private void releaseHelpers() {
        if (primaryHelper != null) {
            primaryHelper.destroy();
        }
        if (displayHelper != null) {
            displayHelper.destroy();
        }
    }

    private void notifyFailure(String errorMessage) {
        if (failureNotified) {
            return;
        }
        failureNotified = true;
        notifyLoadAdFailed(new Exception(errorMessage));
    }

    private void notifyIfLoaded() {
        if (iconLoaded && imageLoaded) {
            // Both flags are cleared before notifying, so one more success callback alone cannot
            // report this load again.
            iconLoaded = false;
            imageLoaded = false;
            notifyAdLoaded();
        }
    }

    /**
     * Any existing display helper is destroyed, whatever its layout, before the new one replaces
     * it.
     */
    public DisplayHelper createExtendedDisplay(MNGAdSize size) {
        if (displayHelper != null) {
            displayHelper.destroy();
        }
        displayHelper = new DisplayHelper(context, this, size, SashimiLayout.LayoutStyle.Extended);
        return displayHelper;
    }

    public DisplayHelper createMinimalDisplay(MNGAdSize size) {
        if (displayHelper != null) {
            displayHelper.destroy();
        }
        displayHelper = new DisplayHelper(context, this, size, SashimiLayout.LayoutStyle.Minimal);
        return displayHelper;
    }

    public PrimaryHelper createPrimaryHelper() {
        if (primaryHelper != null) {
            primaryHelper.destroy();
        }
        primaryHelper = new PrimaryHelper(context, this);
        return primaryHelper;
    }

    @Override
    public void destroy() {
        releaseHelpers();
        super.destroy();
    }

    @Override
    public void loadAd() {
        if (skipLoad) {
            return;
        }
        // Helpers built for the previous ad are destroyed before the new request goes out.
        releaseHelpers();
        super.loadAd();
    }

    @Override
    protected void onMetadataLoaded() {
        // Clearing the flags lets each metadata response report its own success or failure.
        iconLoaded = false;
        imageLoaded = false;
        failureNotified = false;
        MNGRequestAdResponse response = getAdResponse();
        // A missing or empty icon URL, or a missing or empty image list, fails the load before any
        // download starts.
        if (response.getIconUrl() == null || response.getIconUrl().length() == 0 || response.getImageUrls() == null || response.getImageUrls().length == 0) {
            notifyFailure("Missing image asset.");
            return;
        }

        // Both downloads start together and may finish in either order; whichever succeeds second
        // triggers the loaded notification.
        AssetDownloader.getInstance().download(context, response.getImageUrls()[0], new AssetDownloader.Callback() {
            @Override
            public void onFailure(Exception error) {
                notifyFailure(error.getMessage());
            }

            @Override
            public void onSuccess(String url) {
                // getImageUrl later returns the url value handed to this callback.
                imageUrl = url;
                imageLoaded = true;
                notifyIfLoaded();
            }
        });

        AssetDownloader.getInstance().download(context, response.getIconUrl(), new AssetDownloader.Callback() {
            @Override
            public void onFailure(Exception error) {
                notifyFailure(error.getMessage());
            }

            @Override
            public void onSuccess(String url) {
                iconUrl = url;
                iconLoaded = true;
                notifyIfLoaded();
            }
        });
    }

    public boolean isSkipLoad() {
        return skipLoad;
    }

    public void setSkipLoad(boolean skipLoad) {
        this.skipLoad = skipLoad;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
