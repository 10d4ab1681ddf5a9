/*
 * Connects a native ad from an outside SDK to MoPub's CustomEventNative flow. loadNativeAd reads
 * the accessToken and adUnitId server extras, wraps a new a_2 in a YouAppiStaticNativeAd with a
 * MoPub ImpressionTracker and NativeClickHandler, and starts the load. In onLoaded the wrapper
 * copies the values it gets through nativeAd.a() into StaticNativeAd's title, text, rating, call
 * to action, click URL, impression trackers and image URLs, and it reports success only after the
 * icon and main images are precached. In onLoadFailed it maps the error code to MoPub's
 * NativeErrorCode and reports failure on the main thread.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.youappi.sdk.nativeads.a_2;
import com.youappi.sdk.nativeads.b;
import com.youappi.sdk.nativeads.listener.d;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class YouAppiNative extends CustomEventNative {

    /**
     * Bound to the main looper, so failure callbacks posted through it reach the MoPub listener on
     * the UI thread.
     */
    private static final Handler UI_THREAD_HANDLER = new Handler(Looper.getMainLooper());

    @Override
    protected void loadNativeAd(@NonNull Context context, @NonNull CustomEventNativeListener customEventNativeListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {

        // A missing key yields null, and neither value is checked before loadAd passes it on.
        String accessToken = serverExtras.get("accessToken");
        String adUnitId = serverExtras.get("adUnitId");

        a_2 nativeAd = new a_2(context);

        YouAppiStaticNativeAd youAppiStaticNativeAd = new YouAppiStaticNativeAd(context, nativeAd, new ImpressionTracker(context),
                new NativeClickHandler(context), customEventNativeListener);

        youAppiStaticNativeAd.loadAd(accessToken, adUnitId);
    }

    private static class YouAppiStaticNativeAd extends StaticNativeAd implements d {

        private final CustomEventNativeListener mCustomEventNativeListener;
        private final Context mContext;

        private final ImpressionTracker impressionTracker;
        private final NativeClickHandler nativeClickHandler;

        private a_2 nativeAd;

        YouAppiStaticNativeAd(Context context, a_2 nativeAd, ImpressionTracker impressionTracker, NativeClickHandler nativeClickHandler, CustomEventNativeListener customEventNativeListener) {
            this.nativeAd = nativeAd;

            this.impressionTracker = impressionTracker;
            this.nativeClickHandler = nativeClickHandler;
            this.mCustomEventNativeListener = customEventNativeListener;

            // Keeps the application context for image precaching, so the wrapper holds no
            // reference to the possibly shorter-lived context it was given.
            mContext = context.getApplicationContext();

            // Passes this wrapper to nativeAd.a inside the constructor, so the call has happened
            // before loadNativeAd calls loadAd.
            nativeAd.a(this);
        }

        @Override
        public void prepare(@NonNull View view) {
            // MoPub's tracker and click handler call recordImpression and handleClick on this
            // wrapper for the registered view; clear undoes both registrations.
            impressionTracker.addView(view, this);
            nativeClickHandler.setOnClickListener(view, this);
        }

        @Override
        public void clear(@NonNull View view) {
            impressionTracker.removeView(view);
            nativeClickHandler.clearOnClickListener(view);
        }

        @Override
        public void destroy() {
            impressionTracker.destroy();
            nativeAd.c();
        }

        @Override
        public void recordImpression(@NonNull View view) {
            notifyAdImpressed();
        }

        @Override
        public void handleClick(@NonNull View view) {
            // MoPub is notified first, then nativeAd.b is called, then the destination opens only
            // if onLoaded set one; with no URL only the notifications happen.
            notifyAdClicked();

            nativeAd.b();

            final String clickDestinationUrl = getClickDestinationUrl();

            if (clickDestinationUrl != null) {
                nativeClickHandler.openClickDestinationUrl(clickDestinationUrl, view);
            }

            Log.d("YouAppi-SDK-Native", "YouAppi native ad clicked. Sending to store url: " + clickDestinationUrl);
        }

        private void loadAd(String acessToken, String adUnitId) {

            Log.d("YouAppi-SDK-Native", "Loading YouAppi native ad using access token: " + acessToken);

            nativeAd.a(acessToken, adUnitId);
        }

        @Override
        public void onLoaded(a_2 nativeAd) {

            final b nativeAdInfo = nativeAd.a();

            setTitle(nativeAdInfo.a());
            setText(nativeAdInfo.b());
            setStarRating(nativeAdInfo.f());
            setCallToAction(nativeAdInfo.c());
            setClickDestinationUrl(nativeAdInfo.g());

            final List<String> impressionUrls = nativeAdInfo.h();

            // A null list adds no impression trackers.
            if (impressionUrls != null) {
                for (String impressionUrl : impressionUrls) {
                    addImpressionTracker(impressionUrl);
                }
            }

            setText(nativeAdInfo.b());

            setIconImageUrl(nativeAdInfo.d());
            setMainImageUrl(nativeAdInfo.e());

            final List<String> imageUrls = new ArrayList<>();

            imageUrls.add(nativeAdInfo.d());
            imageUrls.add(nativeAdInfo.e());

            // Success is reported only from onImagesCached, so MoPub sees the ad as loaded after
            // both image URLs are cached; if caching fails, MoPub's own error code is passed on
            // instead.
            NativeImageHelper.preCacheImages(mContext, imageUrls, new NativeImageHelper.ImageListener() {
                @Override
                public void onImagesCached() {
                    mCustomEventNativeListener.onNativeAdLoaded(YouAppiStaticNativeAd.this);
                }

                @Override
                public void onImagesFailedToCache(NativeErrorCode errorCode) {
                    mCustomEventNativeListener.onNativeAdFailed(errorCode);
                }
            });
        }

        @Override
        public void onLoadFailed(Exception e, com.youappi.sdk.nativeads.NativeErrorCode nativeErrorCode) {
            Log.e("YouAppi-SDK-Native", "YouAppi native ad failed with error code: " + nativeErrorCode, e);

            final NativeErrorCode code;

            // NETWORK_FAILED maps to NETWORK_INVALID_REQUEST, and any code not listed becomes
            // UNSPECIFIED.
            switch (nativeErrorCode) {
                case NETWORK_TIMEOUT:
                    code = NativeErrorCode.NETWORK_TIMEOUT;
                    break;

                case NETWORK_FAILED:
                    code = NativeErrorCode.NETWORK_INVALID_REQUEST;
                    break;

                case NO_FILL:
                    code = NativeErrorCode.NETWORK_NO_FILL;
                    break;

                default:
                    code = NativeErrorCode.UNSPECIFIED;
                    break;
            }

            UI_THREAD_HANDLER.post(new Runnable() {
                public void run() {
                    mCustomEventNativeListener.onNativeAdFailed(code);
                }
            });
        }
    }
}
