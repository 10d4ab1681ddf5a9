/*
 * Adapts a native ad from the network SDK to the NativeAd base class. load gets the ad unit from
 * InLocoHelper and sends a request whose listener later stores the response, copies its title,
 * description, call to action and image URLs into named assets, and reports the load. After the
 * view is attached, a click on the parent view is handed to the stored response, and showing the
 * ad registers an impression. unloadInternal drops the response, so isReady turns false again.
 */
package com.taltator.addapptr.ad.nativeads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.nativeads.NativeAdManager;
import com.nornera.android.ads.nativeads.NativeAdResponse;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.NativeAd;
import com.taltator.addapptr.ad.networkhelpers.InLocoHelper;
import com.taltator.addapptr.module.TargetingInformation;

public class InLocoNativeAd extends NativeAd {
    /**
     * Set only by the request listener on success and cleared by unloadInternal; isReady reports
     * whether it is held.
     */
    private NativeAdResponse loadedNativeAd;

    @Override
    public void attachToLayout(final ViewGroup parentView, View iconView, final View mainImageView) {
        super.attachToLayout(parentView, iconView, mainImageView);
        // The click listener is installed only when a parent view is given; otherwise clicks are
        // not forwarded.
        if (parentView != null) {
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is told to pause and told of the click before the click is
                    // passed to the stored response.
                    notifyListenerPauseForAd();
                    notifyListenerThatAdWasClicked();
                    loadedNativeAd.performClick(view.getContext());
                }
            });
        }
    }

    @Override
    public View getBrandingLogo() {
        return null;
    }

    @Override
    public boolean isReady() {
        return loadedNativeAd != null;
    }

    @Override
    public boolean isExpired() {
        // Expiry is never reported, so readiness depends only on whether a response is held.
        return false;
    }

    @Override
    public boolean load(Activity activity, String adId, BannerSize bannerSize, TargetingInformation targetingInformation) {
        super.load(activity, adId, bannerSize, targetingInformation);
        String adUnit;
        // A malformed id, or an id whose app part differs from the one already initialized, makes
        // the helper throw; its message goes to the listener and load returns false without
        // sending a request.
        try {
            adUnit = InLocoHelper.initAndExtractAdUnit(adId, activity.getApplication());
        } catch (Exception e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }
        AdRequest request = new AdRequest();
        request.setAdUnitId(adUnit);
        NativeAdManager.requestAd(activity, request, createListener());
        // True means only that the request was sent; success or failure arrives later through the
        // listener.
        return true;
        }

    private NativeAdManager.RequestListener createListener() {
        return new NativeAdManager.RequestListener() {
            @Override
            public void onAdReceived(NativeAdResponse response) {
                // The response is stored before the assets are set and the listener is notified,
                // so isReady is already true when the loaded callback runs.
                InLocoNativeAd.this.loadedNativeAd = response;
                InLocoNativeAd.this.setAsset("headline", response.getTitle());
                InLocoNativeAd.this.setAsset("description", response.getDescription());
                InLocoNativeAd.this.setAsset("cta", response.getCallToAction());
                InLocoNativeAd.this.setAsset("icon", response.getIconUrl());
                InLocoNativeAd.this.setAsset("main", response.getMainImageUrl());
                InLocoNativeAd.this.notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdError(AdError adError) {
                InLocoNativeAd.this.notifyListenerThatAdFailedToLoad(adError.toString());
            }
        };
    }

    @Override
    protected void notifyListenerThatAdIsShown() {
        super.notifyListenerThatAdIsShown();
        // An impression is registered only while a response is held, so showing after an unload
        // does not reach the SDK.
        if (this.loadedNativeAd != null)
            this.loadedNativeAd.registerImpression(getActivity());
    }

    @Override
    public void unloadInternal() {
        super.unloadInternal();
        loadedNativeAd = null;
    }
}
