/*
 * Plays Vungle interstitial or rewarded ads as a FullscreenAd. load records whether the identifier
 * carries the "RewardedVideo" prefix and hands the stripped identifier to
 * VungleHelper.makeRequest. Its success callback stores the placement id and either reports an ad
 * the SDK already holds as loaded or asks Vungle.loadAd for one. showInternal plays the placement
 * when it is playable, and the playback callback reports show, click and, for rewarded ads, the
 * earned incentive. placementId is shared by all callbacks to ignore events for other placements,
 * and notifiedAdLoaded keeps the load result from being reported twice.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.ad.networkhelpers.VungleHelper;
import com.taltator.addapptr.module.TargetingInformation;
import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleFullscreen extends FullscreenAd {

    private String placementId;
    private boolean notifiedAdLoaded;
    private boolean isRewarded;

    @Override
    public boolean load(Activity activity, String identifier, BannerSize adSize, TargetingInformation targetingInformation) {
        super.load(activity, identifier, adSize, targetingInformation);
        // The flag is read from the raw identifier, before the prefix is removed for the request.
        this.isRewarded = identifier.startsWith("RewardedVideo");

        return VungleHelper.makeRequest(VungleFullscreen.this, activity, removeRewardedVideoPrefix(identifier), new VungleHelper.LoadListener() {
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
                // Callbacks for other placement ids are ignored, and once success has been
                // reported, here or in loadVungleAd, repeats are dropped.
                if (!notifiedAdLoaded && placementId.equals(VungleFullscreen.this.placementId)) {
                    notifiedAdLoaded = true;
                    notifyListenerThatAdWasLoaded();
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
            public void onAdStart(String id) {
                if (id.equals(placementId)) {
                    // Starting playback pauses the host first and then reports the ad as shown.
                    notifyListenerPauseForAd();
                    notifyListenerThatAdIsShown();
                }
            }

            @Override
            public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                if (id.equals(placementId)) {
                    if (isCTAClicked) {
                        notifyListenerThatAdWasClicked();
                    }
                    // The incentive needs both a completed playback and a rewarded identifier; a
                    // click alone never grants it.
                    if (completed) {
                        if (VungleFullscreen.this.isRewarded) {
                            notifyListenerThatUserEarnedIncentive();
                        }
                    }
                }
            }

            @Override
            public void onError(String id, VungleException throwable) {
                if (id.equals(placementId)) {
                    // Playback errors reach the load-failure notification with a prefix that sets
                    // them apart from load errors.
                    notifyListenerThatAdFailedToLoad("Failed to play: " + throwable.getLocalizedMessage());
                }
            }
        };
    }


    private void loadVungleAd(String placementId) {
        this.placementId = placementId;
        // When the SDK already holds a playable ad, load succeeds synchronously and no load
        // callback is registered.
        if (Vungle.canPlayAd(placementId)) {
            notifiedAdLoaded = true;
            notifyListenerThatAdWasLoaded();
        } else {
            Vungle.loadAd(placementId, createLoadCallback());
        }
    }

    @Override
    public boolean showInternal() {
        // Returns false without playing when the SDK reports the placement as not playable.
        if (Vungle.canPlayAd(placementId)) {
            // Each play uses a default AdConfig and a fresh playback callback.
            Vungle.playAd(placementId, new AdConfig(), createPlaybackListener());
        } else {
            return false;
        }

        return true;
    }

    /**
     * Nothing is released here; placementId and notifiedAdLoaded keep their values until the next
     * load overwrites placementId.
     */
    @Override
    protected void unloadInternal() {
    }
}
