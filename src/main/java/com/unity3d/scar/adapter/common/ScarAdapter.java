/*
 * Declares the operations a SCAR adapter must provide. BaseScarAdapter implements initialize,
 * setConsent and showAd; because it is abstract, loadAd, showAdWithCallback and loadBanner are
 * left to its subclasses.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.scarads.UnityAdFormat;

import ads.AdRequestInfo;
import loading.InitListener;

/**
 * Operations a SCAR adapter offers: initialization, consent, loading and showing ads.
 */

public interface ScarAdapter {
    void initialize(Context context, String adUnitId, UnityAdFormat unityAdFormat, InitListener initListener);

    void setConsent(Context context, boolean consent, InitListener initListener);

    void loadAd(Context context, AdRequestInfo adRequestInfo, ColumnsPagerAdapter contextLoadListener);

    void showAdWithCallback(Context context, AdRequestInfo adRequestInfo, ContainerWrapperView wrapperView);

    /**
     * Identifies the ad only by placement and ad unit ids, unlike showAdWithCallback, which takes
     * the full request info and a wrapper view.
     */
    void showAd(Activity activity, String adUnitId, String placementId);

    void loadBanner(Context context, RelativeLayout layout, AdRequestInfo adRequestInfo,
                    int width, int height, BannerCallback callback);
}
