/*
 * Shows Vungle banners and MREC ads through the BannerAd contract. load maps the requested size to
 * an AdConfig.AdSize, then VungleHelper.makeRequest resolves a placement id and calls back into
 * loadVungleAd, which either uses an ad the SDK already holds or asks it to load one. The 320x53
 * and 768x90 sizes go through the Banners API and end in vungleBanner, while 300x250 sets isMrec
 * and goes through Vungle.getNativeAd into vungleNativeAd, which getBannerView wraps in a layout.
 * notifiedAdLoaded makes the load outcome be reported once, and placementId filters out callbacks
 * for other placements.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.networkhelpers.VungleHelper;
import com.taltator.addapptr.module.TargetingInformation;
import com.taltator.addapptr.module.Utils;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleNativeAd;
import com.vungle.warren.error.VungleException;

public class VungleBanner extends BannerAd {

    private String placementId;
    private AdConfig.AdSize adSize;
    private com.vungle.warren.VungleBanner vungleBanner = null;
    private VungleNativeAd vungleNativeAd = null;
    private boolean notifiedAdLoaded;
    private RelativeLayout relativeLayoutWithVungleMREC;
    private boolean isMrec = false;

    @Override
    public boolean load(Activity activity, String identifier, BannerSize size, TargetingInformation targetingInformation) {
        super.load(activity, identifier, size, targetingInformation);

        // Only these three sizes are handled; any other size makes load return false before any
        // request is made, leaving adSize unset.
        if (size == BannerSize.Banner320x53) {
            adSize = AdConfig.AdSize.BANNER;
        } else if (size == BannerSize.Banner768x90) {
            adSize = AdConfig.AdSize.BANNER_LEADERBOARD;
        } else if (size == BannerSize.Banner300x250) {
            adSize = AdConfig.AdSize.VUNGLE_MREC;
            isMrec = true;
        } else {
            return false;
        }

        return VungleHelper.makeRequest(VungleBanner.this, activity, identifier, new VungleHelper.LoadListener() {
            @Override
            public void onFailed(String errorMessage) {
                notifyListenerThatAdFailedToLoad(errorMessage);
            }

            @Override
            public void onSucceeded(String placementId) {
                loadVungleAd(placementId);
            }
        });
    }

    private LoadAdCallback createLoadCallback() {
        return new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
                // Callbacks carrying another placement id are ignored, and once setVungleBannerAd
                // or setVungleNativeAd has reported a result, further load callbacks are dropped.
                if (!notifiedAdLoaded && placementId.equals(VungleBanner.this.placementId)) {
                    if (isMrec) {
                        setVungleNativeAd();
                    } else {
                        setVungleBannerAd();
                    }
                }
            }

            @Override
            public void onError(String id, VungleException exception) {
                if (!notifiedAdLoaded && id.equals(placementId)) {
                    notifyListenerThatAdFailedToLoad(exception.getLocalizedMessage());
                }
            }
        };
    }

    private PlayAdCallback createPlaybackListener() {
        return new PlayAdCallback() {
            @Override
            public void onAdStart(String s) {
                // nothing to do here
            }

            @Override
            public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                if (id.equals(placementId)) {
                    // A play session that ends with the call-to-action clicked is reported as
                    // pause then click; an end without a click reports nothing.
                    if (isCTAClicked) {
                        notifyListenerPauseForAd();
                        notifyListenerThatAdWasClicked();
                    }
                }
            }

            @Override
            public void onError(String id, VungleException throwable) {
                if (id.equals(placementId)) {
                    // Playback errors go to the load-failure notification, with a prefix that sets
                    // them apart from load errors.
                    notifyListenerThatAdFailedToLoad("Failed to play: " + throwable.getLocalizedMessage());
                }
            }
        };
    }

    private void loadVungleAd(String placementId) {
        // Stored before any SDK call so the callbacks created below can compare incoming ids
        // against it.
        this.placementId = placementId;
        if (isMrec) {
            // If the SDK already holds a playable ad, the ready path runs synchronously and no
            // load callback is registered.
            if (Vungle.canPlayAd(placementId)) {
                setVungleNativeAd();
            } else {
                Vungle.loadAd(placementId, createLoadCallback());
            }
        } else {
            if (Banners.canPlayAd(placementId, adSize)) {
                setVungleBannerAd();
            } else {
                Banners.loadBanner(placementId, adSize, createLoadCallback());
            }
        }
    }


    private void setVungleBannerAd() {
        // Set before the checks, so even a failed lookup counts as the single reported outcome and
        // later load callbacks are dropped.
        notifiedAdLoaded = true;
        // If the ad is not playable at this point, getBanner is skipped and vungleBanner keeps its
        // prior value, normally null, which leads to the failure branch.
        if (Banners.canPlayAd(placementId, adSize)) {
            vungleBanner = Banners.getBanner(placementId, adSize, createPlaybackListener());
        }

        if (vungleBanner != null) {
            notifyListenerThatAdWasLoaded();
        } else {
            notifyListenerThatAdFailedToLoad("Vungle banner is null");
        }
    }

    private void setVungleNativeAd() {
        notifiedAdLoaded = true;
        if (Vungle.canPlayAd(placementId)) {
            AdConfig adConfig = new AdConfig();
            adConfig.setAdSize(adSize);
            // MREC ads are always requested muted.
            adConfig.setMuted(true);
            vungleNativeAd = Vungle.getNativeAd(placementId, adConfig, createPlaybackListener());
        }

        if (vungleNativeAd != null) {
            notifyListenerThatAdWasLoaded();
        } else {
            notifyListenerThatAdFailedToLoad("Vungle MREC banner is null");
        }
    }

    @Override
    public View getBannerView() {
        if (isMrec) {
            if (vungleNativeAd != null) {
                // The wrapper is built once and reused, so later calls return the same layout
                // instead of rendering the native view again.
                if (relativeLayoutWithVungleMREC == null) {
                    // the MREC view is wrapped in a RelativeLayout sized 300x250 dp
                    relativeLayoutWithVungleMREC = new RelativeLayout(getActivity());
                    View adView = vungleNativeAd.renderNativeView();
                    // A view can have only one parent, so the rendered view is detached from any
                    // earlier parent; addView would otherwise throw IllegalStateException.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }

                    relativeLayoutWithVungleMREC.addView(adView, new RelativeLayout.LayoutParams(Utils.convertDpToPixel(getActivity(), 300), Utils.convertDpToPixel(getActivity(), 250)));
                }
                return this.relativeLayoutWithVungleMREC;
            } else {
                return null;
            }
        }

        // For the non-MREC sizes this is null until setVungleBannerAd has obtained a banner.
        return vungleBanner;
    }


    @Override
    protected void notifyListenerThatAdIsShown() {
        super.notifyListenerThatAdIsShown();
        if (vungleBanner != null) {
            // The banner is rendered only when the host reports the ad as shown, not when it
            // finishes loading.
            vungleBanner.renderAd();
            vungleBanner.setAdVisibility(true);
        }
        if (vungleNativeAd != null) {
            vungleNativeAd.setAdVisibility(true);
        }
    }

    @Override
    public void pause() {
        if (vungleBanner != null) {
            // Visibility is turned off before the base pause and back on after the base resume.
            vungleBanner.setAdVisibility(false);
        }
        if (vungleNativeAd != null) {
            vungleNativeAd.setAdVisibility(false);
        }
        super.pause();
    }

    @Override
    public void resume(Activity activity) {
        super.resume(activity);
        if (vungleBanner != null) {
            vungleBanner.setAdVisibility(true);
        }
        if (vungleNativeAd != null) {
            vungleNativeAd.setAdVisibility(true);
        }
    }

    @Override
    protected void unloadInternal() {
        super.unload();
        if (vungleBanner != null) {
            vungleBanner.setAdVisibility(false);
            // Each ad is hidden, finished and released, then its field is cleared so the null
            // checks in pause, resume and notifyListenerThatAdIsShown skip it afterwards.
            vungleBanner.finishAd();
            vungleBanner.destroyAd();
            vungleBanner = null;
        }
        if (vungleNativeAd != null) {
            vungleNativeAd.setAdVisibility(false);
            vungleNativeAd.finishDisplayingAd();
            vungleNativeAd = null;
        }
    }
}
