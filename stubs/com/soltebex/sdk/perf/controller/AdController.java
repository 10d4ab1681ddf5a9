/*
 * Stand-in for the MNG ad SDK (com.soltebex, renamed), whose internals no registry
 * serves: the controller that hears an ad's markup. Once the page has loaded the ad
 * is shown; the markup's mraid:// commands close it (close), hand the close button to the ad
 * (useCustomClose?useCustomClose=true|false) or report a VPAID ad's end (complete); any other link
 * is a click, opened in the browser.
 */
package com.soltebex.sdk.perf.controller;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltebex.sdk.perf.callback.CloseListener;
import com.soltebex.sdk.perf.listener.MNGAd;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;

public class AdController extends WebViewClient {

    /** What the screen that shows the ad hears. */
    public interface Listener {
        void onAdShown();

        void onAdShownVpaid();

        void useCustomCloseChanged(boolean useCustomClose);
    }

    private final MNGAd mAd;
    private final MNGRequestAdResponse mResponse;
    private final MNGAdListener mAdListener;
    private final Listener mListener;
    private final CloseListener mCloseListener;
    private boolean mShown;

    public AdController(MNGAd ad, MNGRequestAdResponse response, MNGAdListener adListener, Listener listener, CloseListener closeListener) {
        mAd = ad;
        mResponse = response;
        mAdListener = adListener;
        mListener = listener;
        mCloseListener = closeListener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mShown) {
            return;
        }
        mShown = true;
        mAdListener.onAdLoaded(mAd);
        if (mResponse.isVpaid()) {
            mListener.onAdShownVpaid();
        } else {
            mListener.onAdShown();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if ("mraid".equals(uri.getScheme())) {
            if ("close".equals(uri.getHost())) {
                mCloseListener.onClose();
            } else if ("useCustomClose".equals(uri.getHost())) {
                mListener.useCustomCloseChanged(Boolean.parseBoolean(uri.getQueryParameter("useCustomClose")));
            } else if ("complete".equals(uri.getHost())) {
                mAdListener.notfiyAdCompleted(mAd);
            }
            return true;
        }
        mAdListener.onAdClicked(mAd);
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            mAdListener.onError(mAd, new Exception(String.valueOf(error.getDescription())));
        }
    }
}
