package com.ixlevia.telmelix.visual.components;

import android.app.Activity;

import billing.BillingAware;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.visual.activities.BaseActivity;

/**
 * Base for ad providers. Subclasses decide availability and how each ad type is shown.
 */
public abstract class AdHandler {

    public interface AdListener2 {
        void onAdClosed();
    }

    public abstract boolean isAvailable(Activity activity, BillingAware billingAware, int bannerHeight, int actionCode);

    public abstract void showInterstitial(Activity activity, BillingAware billingAware, int bannerHeight, int actionCode, AdListener2 listener);

    public abstract void showRewardedAd(BaseActivity activity, int bannerHeight, int actionCode, AdListener2 listener);

    public abstract void showBanner(Activity activity, String flavour, int bannerHeight, int actionCode, boolean handSide, AdListener2 listener);

    public void show(Activity activity, BillingAware billingAware, AdListener2 listener) {
        // The generic show passes banner height 0 and action code -1.
        showAd(activity, billingAware, 0, -1, listener);
    }

    public abstract void showAd(Activity activity, BillingAware billingAware, int bannerHeight, int actionCode, AdListener2 listener);

    /**
     * The pack access check of the editors: the listener runs at once for an item of a pack that
     * isn't locked; a locked one is unlocked for this use by an ad, when one is available, and the
     * listener runs once the ad closes. Otherwise the item stays locked and nothing runs.
     */
    public void check(Activity activity, int packId, int itemId, ActionCallback.Listener listener) {
        PackItem pack = AppCore.getPackManager().getPack(packId);
        if (pack == null || !pack.isLocked()) {
            listener.onReady();
        } else if (activity instanceof BillingAware && isAvailable(activity, (BillingAware) activity, 0, itemId)) {
            showAd(activity, (BillingAware) activity, 0, itemId, listener::onReady);
        }
    }

}
