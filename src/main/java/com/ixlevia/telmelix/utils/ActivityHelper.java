/*
 * Exposes static entry points that forward ad lifecycle, banner, interstitial, rewarded and
 * listener calls to one BaseAdController installed through setAdsManager. Nothing happens until a
 * controller is set, because every method checks for it first. Most ad-display calls also require
 * shouldShowAds() through isAdsAllowed. The four show methods route to a matching fallback method
 * when ads are not allowed, and the fallbacks still reach the controller when one exists. Queries
 * return null, false or true instead of failing when no controller is present.
 */
package com.ixlevia.telmelix.utils;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.ai.segmentation.Segmentation;
import com.ixlevia.telmelix.ads.AdState;
import com.ixlevia.telmelix.ads.BaseAdController;
import com.ixlevia.telmelix.visual.adapters.viewholders.BaseViewHolder;

import app.adapters.BindableViewHolder;

public final class ActivityHelper {
    /**
     * The instance is created eagerly so that every static method shares one controller reference.
     */
    private static final ActivityHelper instance = new ActivityHelper();
    /**
     * This is null until setAdsManager runs. Every forwarding method checks it first, so calls
     * made before that are silently dropped.
     */
    private BaseAdController adsManager;

    private ActivityHelper() {
    }

    public static void resumeAds(Context context) {
        if (instance.adsManager != null && isAdsAllowed()) {
            instance.adsManager.onContextAttached(context);
        }
    }

    public static void setAdsEnabled(Context context, boolean enabled) {
        if (instance.adsManager != null && isAdsAllowed()) {
            instance.adsManager.onConfigChanged(context, enabled);
        }
    }

    public static void destroyAds(Context context) {
        if (instance.adsManager != null && isAdsAllowed()) {
            instance.adsManager.onContextDetached(context);
        }
    }

    /**
     * Listener methods check only that a controller exists, not isAdsAllowed, so they reach it
     * even while ads are switched off.
     */
    public static void registerListener(BaseAdController.RewardListener listener) {
        if (instance.adsManager == null) {
            return;
        }

        instance.adsManager.removeRewardListener(listener);
    }

    public static void bindActivity(ComponentActivity activity) {
        if (instance.adsManager == null) {
            return;
        }

        instance.adsManager.clearCallbacks(activity);
    }

    /**
     * Replaces the shared controller. Passing null returns every method to its no-controller
     * behaviour.
     */
    public static void setAdsManager(BaseAdController adsManager) {
        instance.adsManager = adsManager;
    }

    public static void registerCallback(BaseAdController.Releasable adManager) {
        if (instance.adsManager == null) {
            return;
        }

        instance.adsManager.setReleasable(adManager);
    }

    /**
     * When ads are not allowed, including when no controller is set, control goes to
     * showFallbackAds. On the other path isAdsAllowed has already proved the controller is
     * non-null, which is why the call below needs no null check.
     */
    public static void showAds(ComponentActivity context) {
        if (!isAdsAllowed()) {
            showFallbackAds(context);
            return;
        }

        instance.adsManager.onActivityCreated(context);
    }

    /**
     * Follows the same split as showAds: the container view and id go either to onViewAttached or,
     * through showFallbackBanner, to onViewDetached.
     */
    public static void showBanner(ComponentActivity context, View containerView, int containerId) {
        if (!isAdsAllowed()) {
            showFallbackBanner(context, containerView, containerId);
            return;
        }

        instance.adsManager.onViewAttached(context, containerView, containerId);
    }

    /**
     * Unlike the show methods, a disallowed refresh has no fallback and does nothing.
     */
    public static void refreshBanner(ComponentActivity context) {
        if (!isAdsAllowed()) {
            return;
        }

        instance.adsManager.refreshBanner(context);
    }

    /**
     * The callback reaches the controller only on the allowed path. The fallback receives the view
     * and id but not the callback.
     */
    public static void showInterstitial(ComponentActivity context, View containerView, int containerId, BaseAdController.AdLoadListener callback) {
        if (!isAdsAllowed()) {
            showFallbackInterstitial(context, containerView, containerId);
            return;
        }

        instance.adsManager.onAdRequested(context, containerView, containerId, callback);
    }

    /**
     * Rewarded requests follow the same pattern, with onAdLoadRetry on the allowed path and
     * showFallbackRewarded otherwise.
     */
    public static void showRewarded(ComponentActivity context, View containerView, int containerId, BaseAdController.AdLoadListener callback) {
        if (!isAdsAllowed()) {
            showFallbackRewarded(context, containerView, containerId);
            return;
        }

        instance.adsManager.onAdLoadRetry(context, containerView, containerId, callback);
    }

    public static void pauseAds(Context context) {
        if (instance.adsManager != null && isAdsAllowed()) {
            instance.adsManager.onAppForeground(context);
        }
    }

    public static void addRewardListener(BaseAdController.RewardListener listener) {
        if (instance.adsManager == null) {
            return;
        }

        instance.adsManager.addRewardListener(listener);
    }

    /**
     * This is the base of the request chain. requestAdOfType fixes priority to 1, and
     * requestDefaultAd also fixes type to 0, so requestDefaultAd(a, cb) ends as onAdPrepared(a, 0,
     * 1, cb).
     */
    public static void requestAd(ComponentActivity activity, int type, int priority, BaseAdController.AdCallback callback) {
        if (instance.adsManager != null && isAdsAllowed()) {
            instance.adsManager.onAdPrepared(activity, type, priority, callback);
        }
    }

    public static void requestAdOfType(ComponentActivity activity, int type, BaseAdController.AdCallback callback) {
        requestAd(activity, type, 1, callback);
    }

    public static void requestDefaultAd(ComponentActivity activity, BaseAdController.AdCallback callback) {
        requestAdOfType(activity, 0, callback);
    }

    public static void bindLifecycleView(Context context, LifecycleOwner lifecycle, View view) {
        if (instance.adsManager != null && isAdsAllowed()) {
            instance.adsManager.onAdAttached(context, lifecycle, view);
        }
    }

    public static void onActivityStart(ComponentActivity activity) {
        if (instance.adsManager == null) {
            return;
        }

        instance.adsManager.onActivityResumed(activity);
    }

    /**
     * The ad consent choice is offered in the settings where the law asks for it (an EU country).
     */
    public static boolean isConsentAvailable() {
        return com.ixlevia.telmelix.core.AppCore.isRestrictedRegion();
    }

    /**
     * Shows the stored consent (USERS_GDPR_CONSENT) in the preference; a new choice is stored and
     * handed to the ads controller.
     */
    public static void setupConsentPreference(ComponentActivity activity, androidx.preference.ListPreference preference) {
        preference.setValue(com.ixlevia.telmelix.core.AppCore.getPreferences().getString("USERS_GDPR_CONSENT"));
        preference.setOnPreferenceChangeListener((pref, newValue) -> {
            com.ixlevia.telmelix.core.AppCore.getPreferences().putString("USERS_GDPR_CONSENT", (String) newValue);
            sendEvent(activity, newValue);
            return true;
        });
    }

    public static void sendEvent(ComponentActivity activity, Object event) {
        if (instance.adsManager == null) {
            return;
        }

        instance.adsManager.onConsentUpdated(activity, event);
    }

    /**
     * Returns null when no controller is set, so callers must handle a missing holder.
     */
    public static BindableViewHolder<Object> loadAdAsync(Context context, int type) {
        if (instance.adsManager == null) {
            return null;
        }

        return instance.adsManager.createAdRequest(context, type);
    }

    /**
     * Gated on isBannerEnabled, the controller's isEnabled, instead of isAdsAllowed, so it can run
     * while shouldShowAds is false.
     */
    public static void initAds(Context context) {
        if (instance.adsManager != null && isBannerEnabled()) {
            instance.adsManager.onScreenEnter(context);
        }
    }

    public static void recycleAdViewHolder(RecyclerView.ViewHolder adHolder) {
        if (instance.adsManager == null) {
            return;
        }

        instance.adsManager.bindViewHolder(adHolder);
    }

    /**
     * A photo grid's ad row (PhotosAdapter): the controller's ad holder of the given type in a
     * frame; without a controller the row stays empty.
     */
    public static BaseViewHolder<Object> createAdHolder(Context context, int type) {
        BindableViewHolder<Object> adHolder = loadAdAsync(context, type);
        FrameLayout frame = new FrameLayout(context);
        if (adHolder != null) {
            frame.addView(adHolder.itemView);
        }
        return new AdRowHolder(frame, adHolder);
    }

    public static void bindAd(RecyclerView.ViewHolder holder, Object ad) {
        if (holder instanceof AdRowHolder) {
            ((AdRowHolder) holder).bind(ad);
        }
    }

    public static void releaseAd(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdRowHolder && ((AdRowHolder) holder).adHolder != null) {
            recycleAdViewHolder(((AdRowHolder) holder).adHolder);
        }
    }

    private static class AdRowHolder extends BaseViewHolder<Object> {
        final BindableViewHolder<Object> adHolder;

        AdRowHolder(View view, BindableViewHolder<Object> adHolder) {
            super(view);
            this.adHolder = adHolder;
        }

        @Override
        public void bind(Object ad) {
            if (adHolder != null && ad != null) {
                adHolder.bind(ad);
            }
        }
    }

    public static void releaseAds(Context context) {
        if (instance.adsManager != null && isAdsAllowed()) {
            instance.adsManager.onScreenExit(context);
        }
    }

    public static void setNonPersonalized(boolean useTestDevice) {
        if (instance.adsManager == null) {
            return;
        }

        instance.adsManager.setKeyboardShown(useTestDevice);
    }

    /**
     * Returns null, not an empty state holder, when no controller is present.
     */
    public static LiveData<AdState> getAdState() {
        return instance.adsManager == null ? null : instance.adsManager.getadState();
    }

    /**
     * Fallbacks check only that a controller exists. The show methods reach them exactly when
     * isAdsAllowed is false.
     */
    public static void showFallbackAds(ComponentActivity context) {
        if (instance.adsManager == null) {
            return;
        }

        instance.adsManager.onActivityPaused(context);
    }

    public static void showFallbackBanner(ComponentActivity context, View containerView, int containerId) {
        if (instance.adsManager == null) {
            return;
        }

        instance.adsManager.onViewDetached(context, containerView, containerId);
    }

    public static void showFallbackInterstitial(ComponentActivity context, View containerView, int containerId) {
        if (instance.adsManager == null) {
            return;
        }

        instance.adsManager.onViewReady(context, containerView, containerId);
    }

    public static void showFallbackRewarded(ComponentActivity context, View containerView, int containerId) {
        if (instance.adsManager == null) {
            return;
        }

        instance.adsManager.onViewUpdated(context, containerView, containerId);
    }

    /**
     * The application-level and legacy activity hooks skip the isAdsAllowed check and run whenever
     * a controller exists.
     */
    public static void initSdk(Application context) {
        if (instance.adsManager != null) {
            instance.adsManager.onAppCreated(context);
        }
    }

    @Deprecated
    public static void initLegacy(ComponentActivity context) {
        if (instance.adsManager != null) {
            instance.adsManager.onActivityDestroyed(context);
        }
    }

    /**
     * Returns true when no controller is set, or when clazz is neither the controller's runtime
     * class nor a subclass of it. For example, with a controller of class A,
     * isNotAdsManager(A.class) is false.
     */
    public static boolean isNotAdsManager(Class<?> clazz) {
        if (instance.adsManager == null) {
            return true;
        }

        return !instance.adsManager.getClass().isAssignableFrom(clazz);
    }

    public static boolean isRewardedReady() {
        return instance.adsManager != null && instance.adsManager.hasTimeout();
    }

    public static boolean isBannerEnabled() {
        boolean result = instance.adsManager != null;
        if (result) {
            result = instance.adsManager.isEnabled();
        }

        return result;
    }

    /**
     * Whether the mask tools offer segmentation: the remote segmentation service is switched on
     * in the remote config.
     */
    public static boolean isSegmentationAvailable() {
        return Segmentation.INSTANCE.isRemoteSegmentationEnabled();
    }

    public static boolean isInterstitialLoaded() {
        return instance.adsManager != null && instance.adsManager.isCountryRestricted();
    }

    /**
     * This is the main gate: it is false both when no controller exists and when the controller's
     * shouldShowAds() returns false.
     */
    public static boolean isAdsAllowed() {
        return instance.adsManager != null && instance.adsManager.shouldShowAds();
    }

    public static void onActivityResume(ComponentActivity context) {
        if (instance.adsManager == null) {
            return;
        }

        instance.adsManager.unregisterLayoutListener(context);
    }

    public static void onActivityPause(ComponentActivity context) {
        if (instance.adsManager == null) {
            return;
        }

        instance.adsManager.registerLayoutListener(context);
    }
}
