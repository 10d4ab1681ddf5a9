/*
 * Ad handler that shows nothing. isAvailable is always false, so AdHandler.check lets only
 * unlocked packs through, and every show method returns without acting. None of them calls the
 * listener, so code waiting on onAdClosed from this handler never continues.
 */
package com.ixlevia.telmelix.visual.components;

import android.app.Activity;

import billing.BillingAware;

import com.ixlevia.telmelix.visual.activities.BaseActivity;

public class EmptyAdHandler extends AdHandler {

    @Override
    public boolean isAvailable(Activity activity, BillingAware billingAware, int bannerHeight, int actionCode) {
        return false;
    }

    @Override
    public void showInterstitial(Activity activity, BillingAware billingAware, int bannerHeight, int actionCode, AdListener2 listener) {

    }

    @Override
    public void showRewardedAd(BaseActivity activity, int bannerHeight, int actionCode, AdListener2 listener) {

    }

    @Override
    public void showBanner(Activity activity, String flavour, int bannerHeight, int actionCode, boolean arrow, AdListener2 listener) {

    }

    @Override
    public void showAd(Activity activity, BillingAware billingAware, int bannerHeight, int actionCode, AdListener2 listener) {

    }
}
