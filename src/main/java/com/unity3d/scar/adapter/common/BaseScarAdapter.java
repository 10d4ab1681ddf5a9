/*
 * Holds the shared part of a SCAR adapter. initialize and setConsent pass straight through to the
 * loader field, which this class never assigns, so a subclass must set it before either call. Ads
 * are looked up by placement id in adsByPlacement, which this class only reads. On a match, showAd
 * records the ad in currentAd and posts the show to the UI thread; on a miss, it reports a no-ad
 * error through errorHandler.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import com.unity3d.scar.adapter.common.scarads.UnityAdFormat;

import ads.AdInstance;
import app.ads.AdLoader2;
import loading.InitListener;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;

/**
 * Abstract adapter that delegates initialization and consent to its loader
 * and shows ads stored by placement.
 */

public abstract class BaseScarAdapter implements ScarAdapter {
    protected AdLoader2 loader;
    /**
     * ConcurrentHashMap allows lookups while other threads add entries, but it rejects null keys,
     * so showAd with a null placementId throws instead of reaching the error branch.
     */
    protected Map<String, AdInstance> adsByPlacement = new ConcurrentHashMap<>();
    /**
     * This is the last ad handed to showAd. It is set before the show is posted, so it changes
     * even if that show has not run yet.
     */
    protected AdInstance currentAd;

    protected AlphaMapper<ScarError> errorHandler;

    public BaseScarAdapter(AlphaMapper<ScarError> errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public void initialize(final Context context, final String adUnitId,
                           final UnityAdFormat unityAdFormat, final InitListener initListener) {
        loader.initialize(context, adUnitId, unityAdFormat, initListener);
    }

    @Override
    public void setConsent(final Context context, final boolean consentStatus, final InitListener initListener) {
        loader.setConsent(context, consentStatus, initListener);
    }

    @Override
    public void showAd(final Activity activity, final String adUnitId, final String placementId) {
        final AdInstance ad = adsByPlacement.get(placementId);
        if (ad != null) {
            currentAd = ad;
            // show runs on the UI thread and uses the local ad captured here, not currentAd.
            UiThreadRunner.run(new Runnable() {
                @Override
                public void run() {
                    ad.show(activity);
                }
            });
        } else {
            // For example, placement "p1" with no entry produces a NO_AD_ERROR whose message and
            // last param are "Could not find ad for placement 'p1'."
            errorHandler.handleError(GmaAdError.noAdError(placementId, adUnitId,
                    String.format("Could not find ad for placement '%s'.", placementId)));
        }
    }
}
