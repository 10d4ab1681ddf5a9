/*
 * Full-screen activity that shows an interstitial. getAdView builds an InterstitialAdView with
 * this activity as both ad listener and controller listener, along with an obstruction listener
 * and a close listener that finishes the activity. Controller callbacks start the VAST or VPAID
 * container, show or hide the close button, and pass on clicks and completion. An error finishes
 * the activity, and onDestroy releases the ad view and the impression web view before the base
 * teardown.
 */
package com.soltebex.sdk.perf.interstitial;

import android.os.Bundle;
import android.view.View;

import ad.ObstructionHelper;
import ad.ObstructionListener;
import com.soltebex.sdk.perf.base.BaseAdActivity;
import com.soltebex.sdk.perf.callback.CloseListener;
import com.soltebex.sdk.perf.controller.AdController;
import com.soltebex.sdk.perf.listener.MNGAd;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.util.ImpressionWebView;

public class MNGInterstitialAdActivity extends BaseAdActivity implements MNGAdListener, AdController.Listener {

    private InterstitialAdView mInterstitialAdView;
    private ImpressionWebView mImpressionWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAdShown() {
        starVastVideoContainer();
    }

    @Override
    public void onAdShownVpaid() {
        starVpaidContainer();
    }

    @Override
    public View getAdView() {
        // The view is kept in a field so that onDestroy can release it and the obstruction
        // listener can check it still exists.
        mInterstitialAdView = new InterstitialAdView(this, mAdResponse, this, this, createObstructionListener(), new CloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
        return mInterstitialAdView;
    }

    @Override
    public void useCustomCloseChanged(boolean useCustomClose) {
        // When the ad supplies its own close control, the built-in button is hidden; otherwise it
        // is shown.
        if (useCustomClose) {
            hideInterstitialCloseButton();
        } else {
            showInterstitialCloseButton();
        }
    }

    @Override
    public void onAdClicked(MNGAd mngAd) {
        // The timer is closed before the click is reported.
        closeTimer();
        notfiyAdClicked();
    }

    @Override
    public void onError(MNGAd mngAd, Exception e) {
        finish();
    }

    @Override
    public void notfiyAdCompleted(MNGAd mngAd) {
        notfiyAdCompleted();
    }

    @Override
    protected void onDestroy() {
        // Fields are set to null after release, so the obstruction listener and any later teardown
        // find no view.
        if (mInterstitialAdView != null) {
            mInterstitialAdView.release();
            mInterstitialAdView = null;
        }
        if (mImpressionWebView != null) {
            mImpressionWebView.destroy();
            mImpressionWebView = null;
        }
        super.onDestroy();
    }

    private ObstructionListener createObstructionListener() {
        return new ObstructionListener() {
            @Override
            public void onViewAdded(View view) {
                // Each view the ad adds is registered against the close button of
                // mCloseableContainer.
                ObstructionHelper.getInstance().register(view, mCloseableContainer.getCloseButton());
            }

            @Override
            public void onViewRemoved(View view) {
                // Removals are unregistered only while the ad view exists; after onDestroy clears
                // it, they are ignored.
                if (mInterstitialAdView != null) {
                    ObstructionHelper.getInstance().unregister(view);
                }
            }
        };
    }


    /**
     * Load events need no handling in this activity.
     */
    @Override
    public void onAdLoaded(MNGAd ad) {

    }
}
