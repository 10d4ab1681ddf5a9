/*
 * Loads and shows either an interstitial or a rewarded ad from the com.nornera ads library as a
 * FullscreenAd. load picks the kind from a "RewardedVideo" prefix on the identifier, strips it,
 * resolves the ad unit through InLocoHelper, and creates one of the two ad objects with a
 * listener. That listener translates library callbacks into the base class's load, show, click and
 * reward notifications. showInternal shows whichever object exists and is loaded, and
 * unloadInternal drops both references.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.interstitial.InterstitialAdListener;
import com.nornera.android.ads.rewarded.Reward;
import com.nornera.android.ads.rewarded.RewardedAd;
import com.nornera.android.ads.rewarded.RewardedAdListener;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.ad.networkhelpers.InLocoHelper;
import com.taltator.addapptr.module.TargetingInformation;

public class InLocoFullscreen extends FullscreenAd {

    private InterstitialAd interstitial;
    private RewardedAd rewarded;

    @Override
    public boolean load(Activity activity, String identifier, BannerSize adSize, TargetingInformation targetingInformation) {
        super.load(activity, identifier, adSize, targetingInformation);

        // The prefix is tested before it is removed: an identifier starting with "RewardedVideo"
        // takes the rewarded path, any other takes the interstitial path.
        boolean isRewardedVideo = identifier.startsWith("RewardedVideo");

        identifier = removeRewardedVideoPrefix(identifier);

        String appId;

        try {
            // A thrown exception becomes a load failure carrying its message, and load returns
            // false, so neither ad object is created.
            appId = InLocoHelper.initAndExtractAdUnit(identifier, activity.getApplication());
        } catch (Exception e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }

        // Choosing what kind of ad we want to receive
        AdRequest request = new AdRequest();
        request.setAdUnitId(appId);

        if (isRewardedVideo) {
            rewarded = new RewardedAd(activity);
            rewarded.setRewardedAdListener(createRewardedListener());
            // The rewarded ad receives the ad unit id as an argument as well as inside the
            // request, while the interstitial gets it only through the request.
            rewarded.loadAd(appId, request);
        } else {
            interstitial = new InterstitialAd(activity);
            interstitial.setInterstitialAdListener(createInterstitialListener());
            interstitial.loadAd(request);
        }

        // True means the request started; the result arrives later through onAdReady or onAdError.
        return true;
    }

    private InterstitialAdListener createInterstitialListener() {
        return new InterstitialAdListener() {
            @Override
            public void onAdError(InterstitialAd interstitialAd, AdError adError) {
                notifyListenerThatAdFailedToLoad(adError.toString());
            }

            @Override
            public void onAdLeftApplication(InterstitialAd interstitialAd) {
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onAdOpened(InterstitialAd interstitialAd) {
                // Opening the ad pauses the host before reporting it as shown; the rewarded
                // listener follows the same order.
                notifyListenerPauseForAd();
                notifyListenerThatAdIsShown();
            }

            @Override
            public void onAdReady(InterstitialAd interstitialAd) {
                notifyListenerThatAdWasLoaded();
            }
        };
    }

    private RewardedAdListener createRewardedListener() {
        return new RewardedAdListener() {
            @Override
            public void onAdError(RewardedAd rewardedAd, AdError adError) {
                notifyListenerThatAdFailedToLoad(adError.toString());
            }

            @Override
            public void onAdLeftApplication(RewardedAd rewardedAd) {
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onAdOpened(RewardedAd rewardedAd) {
                notifyListenerPauseForAd();
                notifyListenerThatAdIsShown();
            }

            @Override
            public void onAdReady(RewardedAd rewardedAd) {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onRewarded(RewardedAd rewardedAd, Reward reward) {
                // The incentive notification comes only from this callback, and the Reward object
                // itself is not passed on.
                notifyListenerThatUserEarnedIncentive();
            }
        };
    }


    @Override
    protected boolean showInternal() {
        // The interstitial is checked first; a false return tells the caller that nothing was
        // shown because no ad object is loaded.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        } else if (rewarded != null && rewarded.isLoaded()) {
            rewarded.show();
        } else {
            return false;
        }

        return true;
    }

    @Override
    protected void unloadInternal() {
        // With both references cleared, showInternal returns false until the next load.
        interstitial = null;
        rewarded = null;
    }
}
