/*
 * Drives the interstitial activity from its lifecycle calls. onCreate reads a request code and a
 * bundle holding the AdConfig from the launching intent, looks up the listener for that code, sets
 * up a full-screen window and builds an AdContainerView around the ad view. adEventListener relays
 * ad events to the listener and to the close-button lock, and the container's close button
 * notifies the ad and marks the controller finished. onResume, onPause and onDestroy forward to
 * the container and the ad, which is taken from AdCache by request code when one is cached.
 */
package com.tappx.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * State manager and the renderer for the interstitial acitvity
 */
public final class InterstitialController {

    private final AdRequestLoader loader;

    /**
     * Set once the close has been handed to the ad; it blocks a second close and makes onResume
     * finish the activity.
     */
    private boolean finished = false;

    private final Activity activity;
    private AdEvents.AdListener callback;
    private AdContainerView container;
    private AdView ad;

    private final AdCache adCache;
    private AdConfig config;
    private int requestCode;
    /**
     * Close lock toggles the container's close button, clicks and completion reach the listener,
     * and completion or a finish request ends the activity.
     */
    private AdView.AdViewListener adEventListener = new AdView.AdViewListener() {
        @Override
        public void onViewCreated(View view) {
        }

        @Override
        public void onCloseLocked(boolean on) {
            if (on) {
                disableClose();
            } else {
                enableClose();
            }
        }

        @Override
        public void onClicked() {
            if (callback != null) {
                callback.onClicked();
            }
        }

        @Override
        public void onCompleted() {
            if (callback != null) {
                callback.onCompleted();
            }
            activity.finish();
        }

        @Override
        public void onImpression() {
        }

        @Override
        public void onFinishRequested() {
            activity.finish();
        }
    };

    public InterstitialController(Activity activity) {
        this(activity, AdManager.getInstance(activity).getRequestLoader(), AdCache.getInstance());
    }

    protected InterstitialController(Activity activity, AdRequestLoader loader, AdCache adCache) {
        this.activity = activity;
        this.loader = loader;
        this.adCache = adCache;
    }

    public void onCreate(Bundle savedInstanceState) {
        final Intent intent = this.activity.getIntent();

        // This is -1 when the extra is missing; both the listener lookup and the cache lookup use
        // this code.
        requestCode = intent.getIntExtra("aavc_otZMuRlffpTHI9DsaLyI", -1);

        callback = EventRegistry.get(requestCode);
        if (callback != null) {
            callback.onCreated();
        }

        // Without the extras bundle onCreate stops here and sets no content view, while a bundle
        // lacking the config finishes the activity.
        final Bundle extras = intent.getBundleExtra("aavc_ErxnKj29FTEftqiKIRwb");
        if (extras == null) {
            return;
        }

        config = extras.getParcelable("aavc_fagZVUC6pOQOxaw-VwpVy2");
        if (config == null) {
            activity.finish();
            return;
        }

        applyWindowBackground();

        // Window features must be requested before setContentView, so the window setup runs before
        // the content view is built.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestOrientation(config.getOrientation());

        View content = createContentView();

        activity.setContentView(content);
    }

    private void applyWindowBackground() {
        final int color = config.useCustomBackground() ? AppConstants.BACKGROUND_COLOR : Color.BLACK;
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    private RelativeLayout.LayoutParams createLayoutParams() {
        final Display display = activity.getWindowManager().getDefaultDisplay();

        // A max size is used only when it is positive and its pixel value is no larger than the
        // display; otherwise the view fills its parent. If dipsToPixels gives 640, that width is
        // used on a 1080 px wide display, but a 600 px display keeps MATCH_PARENT.
        int width = RelativeLayout.LayoutParams.MATCH_PARENT;
        final int maxWidth = config.getMaxWidth();
        final int displayWidth = display.getWidth();
        if (maxWidth > 0) {
            final int maxWidthPx = DeviceUtils.dipsToPixels(maxWidth, activity);
            if (maxWidthPx <= displayWidth) {
                width = maxWidthPx;
            }
        }

        int height = RelativeLayout.LayoutParams.MATCH_PARENT;
        final int maxHeight = config.getMaxHeight();
        final int displayHeight = display.getHeight();
        if (maxHeight > 0) {
            final int maxHeightPx = DeviceUtils.dipsToPixels(maxHeight, activity);
            if (maxHeightPx <= displayHeight) {
                height = maxHeightPx;
            }
        }

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        return layoutParams;
    }

    public void onDestroy() {
        if (ad != null) {
            ad.destroy();
        }
        if (container != null) {
            container.removeAllViews();
        }
        // The listener hears of destruction once and is then dropped, so the null checks in
        // adEventListener stop any later event.
        if (callback != null) {
            callback.onDestroyed();
        }
        callback = null;
    }

    public void onResume() {
        if (container != null) {
            container.resume();
        }

        if (ad != null) {
            ad.resume();
        }

        // An activity that resumes after its close was accepted finishes at once.
        if (finished) {
            activity.finish();
        }
    }

    public void onPause() {
        if (container != null) {
            container.pause();
        }

        if(ad != null) {
            // The ad learns whether this pause is part of the activity finishing.
            ad.pause(activity.isFinishing());
        }
    }

    /**
     * Closing is allowed before the container exists; after that the container decides.
     */
    public boolean canClose() {
        return container == null || container.canClose();
    }

    private View createContentView() {
        final View adView = createAdView();

        container = new AdContainerView(activity);
        container.setListener(new AdContainerView.CloseListener() {
            @Override
            public boolean onCloseClicked() {
                // Returns true only when the close was handed to the ad. With no ad the close is
                // refused, and clicks after an accepted close return false.
                if (finished) {
                    return false;
                }

                if (ad != null) {
                    ad.notifyClose();
                    finished = true;
                }
                return finished;
            }

            @Override
            public void onFinishRequested() {
                activity.finish();
            }
        });
        RelativeLayout.LayoutParams layoutParams = createLayoutParams();
        adView.setLayoutParams(layoutParams);
        container.addContent(adView, layoutParams);
        ContainerConfig containerConfig = config != null ? config.getContainerConfig() : null;
        container.setContainerConfig(containerConfig);
        final AnimationType animationType = config.getAnimationType();
        playAnimation(container, animationType);
        container.setAdView(ad);
        return container;
    }

    private View createAdView() {
        // A missing placement id finishes the activity and returns an empty View, so the container
        // can still be built.
        final String placementId = IntentExtras.getPlacementId(activity.getIntent());
        if (placementId == null) {
            activity.finish();
            return new View(activity);
        }

        ad = createAd(placementId);
        ad.setListener(adEventListener);

        return ad.load(AdFormat.INTERSTITIAL, placementId, new AdView.AdRequestBuilder().setParams(config.getRequestParams()));
    }

    private void playAnimation(final View v, final AnimationType animationType) {
        final Animation animation = AnimationFactory.create(animationType);
        if (animation != null) {
            v.startAnimation(animation);
        }
    }

    private void disableClose() {
        container.setCloseEnabled(false);
    }

    private void enableClose() {
        container.setCloseEnabled(true);
    }

    private void requestOrientation(Orientation orientation) {
        // Null or ANY leaves the activity's orientation as it is.
        if (orientation == null || orientation == Orientation.ANY) {
            return;
        }
        DeviceUtils.setOrientation(activity, orientation);
    }

    private AdView createAd(String placementId) {
        // Reuse a cached ad for this request code if there is one, else create and load a new one
        final AdCache.CachedAd cachedAd = adCache.get(requestCode);
        if (cachedAd == null) {
            final AdView adView = AdFactory.create(activity, placementId);
            adView.load(AdFormat.INTERSTITIAL, placementId, new AdView.AdRequestBuilder().setParams(config.getRequestParams()));
            return adView;
        }
        else return cachedAd.getAdView();
    }
}
