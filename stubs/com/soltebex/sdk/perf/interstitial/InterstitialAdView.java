/*
 * Stand-in for the MNG ad SDK (com.soltebex, renamed), whose internals no registry
 * serves: the interstitial's ad view: the ad's markup in a web view, heard by an
 * AdController. Each view added to or removed from it is reported to its ObstructionListener.
 */
package com.soltebex.sdk.perf.interstitial;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import ad.ObstructionListener;
import com.soltebex.sdk.perf.callback.CloseListener;
import com.soltebex.sdk.perf.controller.AdController;
import com.soltebex.sdk.perf.listener.MNGAd;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.ImpressionWebView;

public class InterstitialAdView extends FrameLayout implements MNGAd {
    private final ObstructionListener mObstructionListener;
    private ImpressionWebView mWebView;

    public InterstitialAdView(Context context, MNGRequestAdResponse response, MNGAdListener adListener, AdController.Listener controllerListener, ObstructionListener obstructionListener, CloseListener closeListener) {
        super(context);
        mObstructionListener = obstructionListener;
        mWebView = new ImpressionWebView(context);
        mWebView.setWebViewClient(new AdController(this, response, adListener, controllerListener, closeListener));
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWebView.loadDataWithBaseURL(null, response.getAdContent(), "text/html", "UTF-8", null);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        mObstructionListener.onViewAdded(child);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        mObstructionListener.onViewRemoved(child);
    }

    /** Removes and destroys the web view; a second call does nothing. */
    public void release() {
        if (mWebView != null) {
            removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }
}
