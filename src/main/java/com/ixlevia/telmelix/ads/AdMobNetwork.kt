/*
 * Connects the app's ad controller base to Google Mobile Ads and the User Messaging Platform: it
 * initializes the SDKs once per process, gathers consent, and then fills the app's views with
 * banners, native ads, interstitials and rewarded videos. Initialization runs in a process-scoped
 * coroutine kept in interstitialJob. The consent check and early preload calls join that job
 * before they read consentInformation or start loading. Native ads are cached in CachedAd slots
 * whose isLoading, isReady and data fields are published through LiveData, so a view that attaches
 * during a load observes the slot and binds or falls back once it settles. Rewarded results reach
 * listeners through postState, and the reward and dismiss callbacks are combined so that
 * AdState.Rewarded is posted once per show.
 */
package com.ixlevia.telmelix.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.facebook.FacebookSdk
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.removeViewById
import com.ixlevia.telmelix.utils.ActivityHelper
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.AdMobException
import app.adapters.BindableViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements View.OnLayoutChangeListener so it can register itself on the portrait banner
 * container in onViewAttached and report that container's height changes.
 */
class AdMobNetwork : BaseAdController(), View.OnLayoutChangeListener {
    /**
     * Holds a loaded rewarded ad between reloadRewardedVideo and showRewardedVideo; it is cleared
     * on dismiss or show failure, so the next reload fetches a fresh ad instead of reusing the
     * shown one.
     */
    private var rewardedAd: RewardedAd? = null
    private var nativeAdLoader: AdLoader? = null
    private var consentInformation: ConsentInformation? = null
    private var consentForm: ConsentForm? = null

    /**
     * Stays null until consent allows ad requests, so until then isEnabled returns false and
     * reloadInterstitial does nothing.
     */
    private var interstitialManager: AdMobInterstitialLoadManager? = null
    /**
     * Holds the initialization coroutine started in onAppCreated; checkConsent,
     * preloadInterstitial and preloadRewardedVideo join it so that they run after SDK setup and
     * after consentInformation is assigned.
     */
    private var interstitialJob: Job? = null
    /**
     * Both flags use getAndSet so the guarded block runs once per process, even if the entry point
     * is called again.
     */
    private val mobileAdsInitialized = AtomicBoolean(false)
    private val consentChecked = AtomicBoolean(false)
    private val scope = MainScope()

    /**
     * waitingForReward marks that the ad was dismissed before the reward callback arrived;
     * rewardEarned is set by the reward callback and reset by each new load and by onScreenExit.
     */
    private var waitingForReward = false
    private var rewardEarned = false

    private var paused = false
    /**
     * A slot kept apart from cachedAdsRef: it is filled only by the video native loader and is
     * read by onAdAttached.
     */
    private val mainNativeSlot = CachedAd()
    /**
     * bannerJob drives the one-minute landscape refresh; bannerContainer is the portrait container
     * most recently attached, and its visibility follows the keyboard.
     */
    private var bannerJob: Job? = null
    private var bannerContainer: ViewGroup? = null

    override fun onAppCreated(application: Application) {
        Timber.d("Initialization")
        // Runs on the process lifecycle scope on the main thread, so it is not tied to any
        // activity. consentInformation is still null when setupFacebookSdk runs here, so
        // advertiser ID collection starts out disabled; createInterstitialManager and
        // showConsentForm update it once consent is known.
        interstitialJob = ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            setupFacebookSdk()
            initMobileAds(application)
            Timber.d("Initialization complete")

            // Assigned last inside the job, which is why checkConsent joins the job before it uses
            // this field.
            consentInformation = UserMessagingPlatform.getConsentInformation(application)
        }
    }

    private fun setupFacebookSdk() {
        // A null consentInformation compares unequal to OBTAINED, which gives false.
        val consentObtained = consentInformation?.consentStatus == ConsentInformation.ConsentStatus.OBTAINED
        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.setAdvertiserIDCollectionEnabled(consentObtained)
        FacebookSdk.setAutoLogAppEventsEnabled(true)
        FacebookSdk.fullyInitialize()
    }

    private fun initMobileAds(context: Context) {
        // Only the SDK setup is guarded by the flag; initNativeSlots runs on every call and
        // replaces every slot with a fresh, empty one.
        if (!mobileAdsInitialized.getAndSet(true)) {
            MobileAds.initialize(context)
            MobileAds.setRequestConfiguration(createRequestConfiguration())
            // Sets the app volume for ads to zero, so video ads start muted.
            MobileAds.setAppVolume(0f)
        }
        initNativeSlots()
    }

    private fun createRequestConfiguration(): RequestConfiguration {
        // setTestDeviceIds makes the devices with these IDs receive test ads, and the "G" maximum
        // content rating limits ads to the general-audience rating.
        val testDeviceIds = listOf(
                "B3EEABB8EE11C2BE770B684D95219ECB", "1F0A077EFE2CC3B8CD92EE94B257043C",
                "4C0E127B135C8A71BCF4ACFB405EC597", "DBE27D43A0141321AC6C9E85B54976ED",
                "E0698EB06DBD358D205CBD09F67CA13E", "304B2E0EE7BDE35F4601E9989CBAA0C4")
        return RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds)
                .setMaxAdContentRating("G")
                .build()
    }

    /**
     * Fills ad locations 0 to 4. Any other location has no slot, so getCachedAd returns null,
     * loadAndShowNative returns without invoking its callback, and preloadNative does nothing.
     */
    protected fun initNativeSlots() {
        cachedAdsRef.put(0, CachedAd())
        cachedAdsRef.put(1, CachedAd())
        cachedAdsRef.put(2, CachedAd())
        // Locations 3 and 4 share one slot
        val sharedSlot = CachedAd()
        cachedAdsRef.put(3, sharedSlot)
        cachedAdsRef.put(4, sharedSlot)
    }

    private fun getCachedAd(adLocation: Int): CachedAd? {
        return cachedAdsRef.get(adLocation)
    }

    /**
     * Ads show only when the base rule allows them and the AD_STATE preference is also true.
     */
    override fun shouldShowAds(): Boolean {
        return super.shouldShowAds() && AppCore.getPreferences().getBoolean("AD_STATE")
    }

    fun isInitialized(): Boolean {
        return mobileAdsInitialized.get()
    }

    /**
     * Does nothing unless a rewarded ad has loaded. The context is cast to Activity for show(), so
     * it must be an Activity.
     */
    fun showRewardedVideo(context: Context) {
        val rewardedAd = rewardedAd ?: return
        onVisibilityChanged(false)
        // The callback is attached before show() so that the dismiss, failure and showed events of
        // this showing are all caught.
        rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                waitingForReward = true
                this@AdMobNetwork.rewardedAd = null
                Timber.d("rewardedVideo: onAdDismissedFullScreenContent")
                // Runs on the main-thread scope, which is the thread the reward callback below
                // also updates the flags on.
                scope.launch {
                    // The reward arrived before the dismiss. The reward callback saw
                    // waitingForReward as false and posted nothing, so the result is posted here.
                    if (rewardEarned) {
                        notifyRewardGranted()
                        return@launch
                    }

                    // A background loop that spins until rewardEarned turns true or the coroutine
                    // is cancelled.
                    val waitEarningReward = launch(Dispatchers.Default) {
                        while (isActive && !rewardEarned) { }
                    }
                    // If the reward arrives within 500 ms, join returns Unit and nothing more
                    // happens here, because the reward callback sees waitingForReward and posts
                    // the result itself. After 500 ms the result is null, so the wait is dropped
                    // and Rewarded is posted with the current rewardEarned, normally false.
                    val waitedToEarnReward = withTimeoutOrNull(500) {
                        waitEarningReward.join()
                    }
                    if (waitedToEarnReward == null) {
                        waitEarningReward.cancel()
                        waitingForReward = false
                        notifyRewardGranted()
                    }
                }
            }

            // A failed show posts Failed with the SDK error code and then Loading, the same
            // sequence a failed load posts.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Timber.d("rewardedVideo: onAdFailedToShowFullScreenContent ${adError.code}")
                this@AdMobNetwork.rewardedAd = null
                postState(AdState.Failed(adError.code))
                postState(AdState.Loading)
            }

            override fun onAdShowedFullScreenContent() {
                Timber.d("rewardedVideo: onAdShowedFullScreenContent")
                postState(AdState.Opened)
            }
        }
        // Reward callback. When the dismiss has already happened and set waitingForReward, this
        // callback clears the flag and posts the result; otherwise the dismiss path posts it.
        rewardedAd.show(context as Activity) { rewardItem ->
            rewardEarned = true
            Timber.d("rewardedVideo: rewarded")

            if (waitingForReward) {
                waitingForReward = false
                notifyRewardGranted()
            }
        }
    }

    /**
     * An ad that is already loaded is kept and only reported again as Loaded, so repeated preload
     * calls do not start duplicate loads.
     */
    private fun reloadRewardedVideo(context: Context) {
        if (rewardedAd != null) {
            Timber.d("rewardedVideo: onAdLoaded")
            postState(AdState.Loaded)
            return
        }

        // Cleared before the new load so that a reward from an earlier showing cannot be counted
        // for the next one.
        rewardEarned = false
        postState(AdState.Loading)
        onVisibilityChanged(true)

        Timber.d("rewardedVideo: preload")
        // Both outcomes post state: a failure posts Failed followed by Loading, and a success
        // stores the ad and posts Loaded.
        RewardedAd.load(context, rewardedAdUnitId, createAdRequest(), object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Timber.d("rewardedVideo: onAdFailedToLoad ${loadAdError.code}")
                rewardedAd = null
                postState(AdState.Failed(loadAdError.code))
                postState(AdState.Loading)
            }

            override fun onAdLoaded(ad: RewardedAd) {
                Timber.d("rewardedVideo: onAdLoaded")
                rewardedAd = ad
                postState(AdState.Loaded)
            }
        })
    }

    /**
     * Posts the result carrying rewardEarned, so a dismiss without a reward posts Rewarded(false).
     */
    private fun notifyRewardGranted() {
        postState(AdState.Rewarded(rewardEarned))
        onVisibilityChanged(false)
    }

    override fun onVisibilityChanged(paused: Boolean) {
        this.paused = paused
    }

    /**
     * Landscape screens use a native ad in the landscape container; portrait screens use an AdView
     * in adViewContainer.
     */
    override fun onActivityCreated(activity: ComponentActivity) {
        if (isLandscape(activity)) {
            showBannerLandscape(activity)
        } else {
            onViewAttached(activity, null, R.id.adViewContainer)
        }
    }

    override fun onActivityPaused(activity: ComponentActivity) {
        onViewDetached(activity, null, R.id.adViewContainer)
    }

    /**
     * A resumed screen (ActivityHelper.onActivityStart) shows its banner slot while ads are
     * allowed, as ActivityHelper.showAds does; otherwise the slot is emptied.
     */
    override fun onActivityResumed(activity: ComponentActivity) {
        if (shouldShowAds()) onActivityCreated(activity) else onActivityPaused(activity)
    }

    /**
     * consentChecked is set at the start of the call, so later calls and calls made while the
     * request is running do nothing.
     */
    fun checkConsent(activity: ComponentActivity) {
        if (!consentChecked.getAndSet(true)) {
            val params = ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build()

            activity.lifecycleScope.launch {
                // Waits for initialization so that consentInformation has been assigned.
                interstitialJob?.join()

                Timber.d("checkConsent")

                // On success the form is shown if required, a second form is preloaded for the
                // settings screen, and the interstitial manager is created when ads may be
                // requested. On failure the manager is created anyway. Both paths call release().
                consentInformation?.requestConsentInfoUpdate(activity, params, {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                        requestConsentForm(activity)
                        logConsentStatus(consentInformation, formError)
                        if (consentInformation!!.canRequestAds()) {
                            createInterstitialManager(activity)
                        }
                        release()
                    }
                }, { formError ->
                    logConsentStatus(consentInformation, formError)
                    createInterstitialManager(activity)
                    release()
                })

                // Runs right after the request is issued, before its callbacks, so consent stored
                // from an earlier session lets the interstitial manager exist without waiting;
                // createInterstitialManager creates the manager only once.
                consentInformation?.let {
                    if (it.canRequestAds()) {
                        createInterstitialManager(activity)
                    }
                }
            }
        }
    }

    /**
     * The stored form is what onConsentUpdated checks to decide whether to offer an edit entry,
     * and what showConsentForm displays.
     */
    private fun requestConsentForm(activity: ComponentActivity) {
        UserMessagingPlatform.loadConsentForm(activity, { form ->
            consentForm = form
        }, { formError ->
            logConsentStatus(consentInformation, formError)
        })
    }

    private fun logConsentStatus(information: ConsentInformation?, formError: FormError?) {
        Timber.d("Consent status ${information?.consentStatus}")
        if (formError != null) {
            Timber.d("Error: code = ${formError.errorCode}; message = ${formError.message}")
        }
    }

    /**
     * Recomputes advertiser ID collection from the current consent status on every call, but
     * creates the manager only once, bound to the activity passed on that first call.
     */
    private fun createInterstitialManager(activity: ComponentActivity) {
        FacebookSdk.setAdvertiserIDCollectionEnabled(
                consentInformation?.consentStatus == ConsentInformation.ConsentStatus.OBTAINED)
        if (interstitialManager == null) {
            interstitialManager = AdMobInterstitialLoadManager(activity)
        }
    }

    /**
     * When the form closes, the stored form is cleared and another one is loaded, so the settings
     * entry can open the form again.
     */
    private fun showConsentForm(activity: ComponentActivity) {
        consentForm?.show(activity) { formError ->
            consentForm = null
            logConsentStatus(consentInformation, formError)
            FacebookSdk.setAdvertiserIDCollectionEnabled(
                    consentInformation?.consentStatus == ConsentInformation.ConsentStatus.OBTAINED)
            requestConsentForm(activity)
        }
    }

    /**
     * consentPrefs must be a ListPreference, or the cast throws. The list entry is always removed,
     * and an entry that reopens the consent form is added at the top only when a form is cached.
     */
    override fun onConsentUpdated(activity: ComponentActivity, consentPrefs: Any) {
        val preference = consentPrefs as ListPreference
        val preferenceGroup = preference.parent
        preferenceGroup?.removePreference(preference as Preference)

        if (consentForm != null) {
            val resetConsentPreference = Preference(activity)
            resetConsentPreference.title = activity.resources.getString(R.string.edit_personalization_settings)
            resetConsentPreference.summary = activity.resources.getString(R.string.edit_personalization_settings_desc)
            resetConsentPreference.key = "gdpr_consent"
            resetConsentPreference.order = 0
            preferenceGroup?.addPreference(resetConsentPreference)
            resetConsentPreference.onPreferenceClickListener =
                    Preference.OnPreferenceClickListener {
                        showConsentForm(activity)
                        // Returning false leaves the click unconsumed after the form has been
                        // shown.
                        false
                    }
        }
    }

    /**
     * True only when an interstitial manager exists and reports a loaded ad.
     */
    override fun isEnabled(): Boolean {
        return interstitialManager?.isAdLoaded() == true
    }

    fun inflateNativeView(context: Context): View {
        return View.inflate(context, R.layout.ad_row_layout_exit_port_with_media_view, null)
    }

    /**
     * Location 0 uses the exit layout for the current orientation, and every other location uses
     * the media-view layout. Locations 0 and 2 get full-width RecyclerView layout params.
     */
    override fun createAdRequest(context: Context, adLocation: Int): BindableViewHolder<Any> {
        val view = if (adLocation == 0) {
            View.inflate(context, if (isLandscape(context)) R.layout.ad_row_layout_exit_land else R.layout.ad_row_layout_exit_port, null)
        } else {
            inflateNativeView(context)
        }
        if (adLocation == 0 || adLocation == 2) {
            view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        }
        return NativeAdViewHolder(view, adLocation)
    }

    /**
     * Only NativeAdViewHolder instances are affected, and they are unbound; other holders are left
     * as they are.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder?) {
        if (holder is NativeAdViewHolder) {
            holder.unbind()
        }
    }

    override fun onAdPrepared(activity: ComponentActivity, adLocation: Int, adLayout: Int, callback: AdCallback?) {
        loadAndShowNative(activity, adLocation, callback)
    }

    /**
     * preloadNative runs first, so an empty, expired or failed slot is already loading by the time
     * it is checked. For example, the first call for location 1 finds data null, starts a load and
     * then observes the slot. isReady means the last load failed, which is reported as onAdClosed;
     * otherwise the cached ad is passed to onAdLoaded.
     */
    private fun loadAndShowNative(activity: ComponentActivity, adLocation: Int, callback: AdCallback?) {
        val slot = getCachedAd(adLocation) ?: return
        preloadNative(activity, adLocation)
        if (slot.isReady) {
            callback?.onAdClosed()
        } else if (slot.isLoading) {
            slot.liveData.observe(activity, NativeSlotCallbackObserver(callback))
        } else {
            callback?.onAdLoaded(slot.data)
        }
    }

    fun preloadNative(context: Context, adLocation: Int) {
        val slot = getCachedAd(adLocation)
        // A new load starts only when none is running and the slot is empty, expired or marked
        // failed; a fresh loaded ad is kept.
        if (slot != null && !slot.isLoading && (slot.data == null || slot.isExpired() || slot.isReady)) {
            slot.isLoading = true
            slot.isReady = false
            val adLoader = AdLoader.Builder(context, nativeAdUnitId)
                    .forNativeAd { nativeAd ->
                        Timber.d("preloadNative adLocation $adLocation: success")
                        // The previous ad is destroyed only after the new one is stored and
                        // published, so observers never see a slot holding a destroyed ad.
                        val oldData = slot.data
                        slot.isLoading = false
                        slot.timestamp = System.currentTimeMillis()
                        slot.data = nativeAd
                        slot.liveData.value = slot
                        (oldData as? NativeAd)?.destroy()
                    }
                    .withAdListener(NativeSlotAdListener(adLocation, slot))
                    .withNativeAdOptions(NativeAdOptions.Builder().setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).build())
                    .build()
            adLoader.loadAd(createAdRequest())
        }
    }

    /**
     * Calls onConfigChanged without force so the main slot gets loaded when it is empty, expired
     * or failed.
     */
    override fun onAdAttached(context: Context, lifecycleOwner: LifecycleOwner, view: View?) {
        if (view == null) {
            return
        }

        onConfigChanged(context, false)

        val binder = NativeAdBinder(view)

        // When the device is offline or the video loader is busy, the view is unbound after 2 s if
        // the load is still running, so its placeholder does not wait indefinitely.
        if (!ThemeUtils.isNetworkAvailable(context) || nativeAdLoader?.isLoading == true) {
            lifecycleOwner.lifecycleScope.launch {
                delay(2000)
                if (nativeAdLoader?.isLoading == true) {
                    binder.unbind()
                }
            }
        }

        // Ties video playback to the owner's lifecycle and runs the fallback interstitial when the
        // owner is destroyed.
        lifecycleOwner.lifecycle.addObserver(AdLifecycleObserver(binder, context, view))

        val slot = mainNativeSlot
        // isReady marks a failed last load, so the view is unbound; a running load is observed
        // until it settles; otherwise the cached ad is bound.
        if (slot.isReady) {
            Timber.d("preloadNative with main image: failed")
            binder.unbind()
        } else if (slot.isLoading) {
            slot.liveData.observe(lifecycleOwner, NativeSlotObserver(binder))
        } else {
            binder.bind(slot.data)
        }
    }

    override fun onAdLoadRetry(activity: ComponentActivity, rootView: View?, containerId: Int, listener: AdLoadListener?) {
        if (!ThemeUtils.isNetworkAvailable(activity)) {
            listener?.onAdFailedToLoad()
            return
        }

        // The container is looked up inside rootView if given, otherwise in the activity. If it is
        // not found, rootView itself is used when it is a ViewGroup. An earlier AdView in the
        // container is destroyed and replaced.
        val adView = (if (rootView == null) activity.findViewById<ViewGroup>(containerId) else rootView.findViewById<ViewGroup>(containerId))
                ?: (rootView as? ViewGroup) ?: return
        adView.findViewById<AdView>(R.id.adView)?.let {
            it.destroy()
            adView.removeView(it)
        }

        // Loads a MEDIUM_RECTANGLE banner; on success the placeholders are hidden, and on failure
        // only the listener is told.
        val adRequest = AdRequest.Builder().build()
        val adView1 = AdView(activity).apply {
            id = R.id.adView
            adUnitId = bannerAdUnitId
            setAdSize(AdSize.MEDIUM_RECTANGLE)
            adListener = object : AdListener() {
                override fun onAdLoaded() {
                    collapseAdLayout(adView)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    listener?.onAdFailedToLoad()
                }
            }
        }
        adView.addView(adView1)
        adView1.loadAd(adRequest)
    }

    /**
     * Follows the same container lookup and replacement as onAdLoadRetry, but loads a
     * LARGE_BANNER.
     */
    override fun onAdRequested(activity: ComponentActivity, rootView: View?, containerId: Int, listener: AdLoadListener?) {
        if (!ThemeUtils.isNetworkAvailable(activity)) {
            listener?.onAdFailedToLoad()
            return
        }

        val adView = (if (rootView == null) activity.findViewById<ViewGroup>(containerId) else rootView.findViewById<ViewGroup>(containerId))
                ?: (rootView as? ViewGroup) ?: return
        adView.findViewById<AdView>(R.id.adView)?.let {
            it.destroy()
            adView.removeView(it)
        }

        val adRequest = AdRequest.Builder().build()
        val adView1 = AdView(activity).apply {
            id = R.id.adView
            adUnitId = bannerAdUnitId
            setAdSize(AdSize.LARGE_BANNER)
            adListener = object : AdListener() {
                override fun onAdLoaded() {
                    collapseAdLayout(adView)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    listener?.onAdFailedToLoad()
                }
            }
        }
        adView.addView(adView1)
        adView1.loadAd(adRequest)
    }

    //<editor-fold desc="Banner">
    private fun showBannerLandscape(activity: ComponentActivity) {
        // Landscape screens without this container get no banner at all.
        val landscapeAdView = activity.findViewById<ViewGroup>(R.id.landscape_ad_view_container) ?: return
        landscapeAdView.visibility = View.VISIBLE

        val adViewContainer = landscapeAdView.findViewById<ViewGroup>(R.id.ad_layout)
        if (adViewContainer != null) {
            // Reserves banner space with height 0 before any network check, so the layout is set
            // even when offline.
            applyAdLayoutPadding(activity, adViewContainer, 0)
        }

        if (!ThemeUtils.isNetworkAvailable(activity)) {
            return
        }

        val adViewRoot = landscapeAdView.findViewById<ViewGroup>(R.id.ad_container) ?: return
        // A native view left from an earlier call is destroyed and removed before a new one is
        // inflated, so refreshes do not stack views.
        adViewRoot.findViewById<NativeAdView>(R.id.native_ad_view)?.let {
            it.destroy()
            adViewRoot.removeView(it)
        }
        val nativeAdView = View.inflate(activity, R.layout.view_banner_native_ad, null) as NativeAdView
        nativeAdView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        adViewRoot.addView(nativeAdView)

        // Location 3 shares its slot with location 4, so both places show the same cached native
        // ad.
        onAdPrepared(activity, 3, 1, object : AdCallback {
            override fun onAdLoaded(data: Any?) {
                adViewContainer?.let {
                    clearAdLayout(it)
                }
                nativeAdView.visibility = View.VISIBLE
                NativeAdViewHolder.populate(data as NativeAd, nativeAdView)

                // After 60000 ms the landscape native view is torn down and rebuilt. The rebuild
                // loads a new ad only if the slot has expired or failed; otherwise the same cached
                // ad is bound again.
                bannerJob?.cancel()
                bannerJob = activity.lifecycleScope.launch {
                    delay(60000L)
                    onActivityPaused(activity)
                    showBannerLandscape(activity)
                }
            }

            // onAdClosed means no ad is available, so the native view is hidden and the
            // zero-height padding is applied again.
            override fun onAdClosed() {
                if (adViewContainer != null) {
                    nativeAdView.visibility = View.GONE
                    applyAdLayoutPadding(activity, adViewContainer, 0)
                }
            }
        })
    }
    //</editor-fold>

    fun collapseAdLayout(adLayout: ViewGroup) {
        AdLayoutHelper.hideAdPlaceholders(adLayout)
    }

    fun clearAdLayout(adLayout: ViewGroup) {
        AdLayoutHelper.removeAdPlaceholders(adLayout)
    }

    fun applyAdLayoutPadding(context: Context, adLayout: ViewGroup, adHeight: Int) {
        // -1 means the layout takes the whole screen
        if (adHeight == -1) {
            AdLayoutHelper.showFullscreenAd(context, adLayout)
        } else {
            AdLayoutHelper.showBannerAd(context, adLayout, adHeight)
        }
    }

    /**
     * Resets the reward flags so that a pending rewarded result from this screen cannot carry over
     * to the next one.
     */
    override fun onScreenExit(context: Context) {
        waitingForReward = false
        paused = false
        rewardEarned = false
    }

    /**
     * Only builds the loader for the main slot; the load itself starts in onConfigChanged. It
     * requests custom video controls and landscape media.
     */
    private fun loadNativeAdWithVideo(context: Context) {
        val videoOptions = VideoOptions.Builder()
                .setCustomControlsRequested(true)
                .build()
        val adOptions = NativeAdOptions.Builder()
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                .setVideoOptions(videoOptions)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build()
        nativeAdLoader = AdLoader.Builder(context, nativeVideoAdUnitId)
                .withNativeAdOptions(adOptions)
                .forNativeAd { nativeAd ->
                    Timber.d("preload native ad with video: success")
                    val slot = mainNativeSlot
                    val oldData = slot.data
                    slot.isLoading = false
                    slot.timestamp = System.currentTimeMillis()
                    slot.data = nativeAd
                    slot.liveData.value = slot
                    (oldData as? NativeAd)?.destroy()
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        Timber.d("preload native ad with video: failed ($loadAdError ${loadAdError.code})")
                        val slot = mainNativeSlot
                        (slot.data as? NativeAd)?.destroy()
                        slot.data = null
                        // A failure leaves the slot empty and marked ready, which observers treat
                        // as no ad and which allows the next call to retry.
                        slot.isReady = true
                        slot.isLoading = false
                        slot.liveData.value = slot
                    }
                })
                .build()
    }

    /**
     * force reloads even a fresh ad, but nothing starts while a load is already running.
     * nativeAdLoader is non-null at the load call because the branch above assigns it when it is
     * null.
     */
    override fun onConfigChanged(context: Context, force: Boolean) {
        if (nativeAdLoader == null) {
            loadNativeAdWithVideo(context)
        }
        val slot = mainNativeSlot
        if (!slot.isLoading) {
            if (slot.data == null || slot.isExpired() || slot.isReady || force) {
                slot.isLoading = true
                slot.isReady = false
                nativeAdLoader!!.loadAd(AdRequest.Builder().build())
            }
        }
    }

    /**
     * Before initialization finishes, the reload is queued only for an activity while the init job
     * is active; the double negation is true only when isActive is true. For example, a null job
     * gives isActive null, null != true is true, and the negation makes it false, so the request
     * is dropped. After initialization the reload runs at once.
     */
    fun preloadInterstitial(context: Context) {
        if (!mobileAdsInitialized.get()) {
            if (context is ComponentActivity && !(interstitialJob?.isActive != true)) {
                context.lifecycleScope.launch {
                    interstitialJob?.join()
                    reloadInterstitial(context)
                }
            }
        } else {
            reloadInterstitial(context)
        }
    }

    /**
     * Does nothing until checkConsent has created the manager.
     */
    private fun reloadInterstitial(context: Context) {
        interstitialManager?.loadAd(context)
    }

    /**
     * Uses the same gating as preloadInterstitial, but for the rewarded ad.
     */
    fun preloadRewardedVideo(context: Context) {
        if (!mobileAdsInitialized.get()) {
            if (context is ComponentActivity && !(interstitialJob?.isActive != true)) {
                context.lifecycleScope.launch {
                    interstitialJob?.join()
                    reloadRewardedVideo(context)
                }
            }
        } else {
            reloadRewardedVideo(context)
        }
    }

    /**
     * Applies only to the portrait container stored by the last onViewAttached call.
     */
    override fun onKeyboardChanged(visible: Boolean) {
        bannerContainer?.visibility =
                if (visible) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
    }

    /**
     * consentChecked turns true when checkConsent starts, so a releasable set after that point is
     * released immediately instead of waiting for the consent callbacks.
     */
    override fun setReleasable(releasable: Releasable?) {
        super.setReleasable(releasable)
        if (consentChecked.get()) {
            release()
        }
    }

    /**
     * Removes only the AdView with the adView id; other views in the container stay.
     */
    override fun onViewUpdated(activity: ComponentActivity, adView: View?, containerId: Int) {
        val adViewContainer = (if (adView == null) activity.findViewById<ViewGroup>(containerId) else adView.findViewById<ViewGroup>(containerId))
                ?: ((adView) as? ViewGroup) ?: return
        (adViewContainer.findViewById<AdView>(R.id.adView))?.let {
            it.destroy()
            adViewContainer.removeView(it)
        }
    }

    override fun onViewReady(activity: ComponentActivity, adView: View?, containerId: Int) {
        val adViewContainer = (if (adView == null) activity.findViewById<ViewGroup>(containerId) else adView.findViewById<ViewGroup>(containerId))
                ?: ((adView) as? ViewGroup) ?: return
        (adViewContainer.findViewById<AdView>(R.id.adView))?.let {
            it.destroy()
            adViewContainer.removeView(it)
        }
    }

    /**
     * Only vertical changes count; for example, a container growing from 50 px to 90 px reports
     * its new height through notifyRewarded.
     */
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (bottom != oldBottom || top != oldTop) {
            notifyRewarded(v.context, v.height)
        }
    }

    /**
     * Stores the container for keyboard handling and hides it while the keyboard is open. The
     * layout listener added here is removed in onViewDetached.
     */
    override fun onViewAttached(activity: ComponentActivity, rootView: View?, containerId: Int) {
        val v = (if (rootView == null) activity.findViewById<View>(containerId) else rootView.findViewById<View>(containerId)) as? ViewGroup
                ?: return

        bannerContainer = v
        v.visibility = if (isKeyboardOpen()) View.GONE else View.VISIBLE

        v.addOnLayoutChangeListener(this)

        // Reserves the banner height before loading, and reserves it even when offline.
        applyAdLayoutPadding(activity, v, AdLayoutHelper.getAdHeight(activity))

        if (!ThemeUtils.isNetworkAvailable(activity)) {
            return
        }

        try {
            val existingView = v.findViewById<View>(R.id.adView)
            // An existing AdView is reused. Anything else holding that id is removed, and a new
            // AdView is created with a size picked from the screen width.
            val adView = if (existingView !is AdView) {
                v.removeViewById(R.id.adView)
                AdView(activity).apply {
                    id = R.id.adView
                    adUnitId = bannerAdUnitId
                    setAdSize(computeAdSize(activity))
                    val adLayoutParams = AdLayoutHelper.createDefaultLayoutParams()
                    v.addView(this, adLayoutParams)
                }
            } else {
                existingView
            }
            // The listener is replaced on each attach, so a reused AdView reports to the current
            // container.
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    collapseAdLayout(v)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    applyAdLayoutPadding(activity, v, AdLayoutHelper.getAdHeight(activity))
                }
            }
            adView.loadAd(createAdRequest())
        } catch (e: Throwable) {
            Timber.e(AdMobException(e))
        }
    }

    override fun onViewDetached(activity: ComponentActivity, adView: View?, containerId: Int) {
        // In landscape the landscape container is always used, whatever adView and containerId are
        // passed.
        val v = (if (isLandscape(activity)) activity.findViewById<ViewGroup>(R.id.landscape_ad_view_container) else if (adView == null) activity.findViewById<ViewGroup>(containerId) else adView.findViewById<ViewGroup>(containerId)) ?: return
        collapseAdLayout(v)
        if (isLandscape(activity)) {
            bannerJob?.cancel()
            bannerJob = null
            val adContainer = v.findViewById<ViewGroup>(R.id.ad_container)
            val nativeAdView = adContainer.findViewById<NativeAdView>(R.id.native_ad_view)
            if (nativeAdView != null) {
                nativeAdView.destroy()
                adContainer.removeView(nativeAdView)
            }
            if (!shouldShowAds()) {
                v.visibility = View.GONE
            }
        } else {
            // The portrait AdView is destroyed and removed, so onViewAttached creates a new one.
            // Other views are removed only when ads are off.
            v.findViewById<View>(R.id.adView)?.let {
                if (it is AdView) {
                    it.destroy()
                    v.removeView(it)
                }
            }
            if (!shouldShowAds()) {
                v.removeAllViews()
            }
        }
        // Pairs with the addOnLayoutChangeListener call in onViewAttached.
        v.removeOnLayoutChangeListener(this)
    }

    /**
     * With no interstitial ready, the activity's content root is given the full-screen layout
     * (height -1) instead.
     */
    fun showInterstitial(activity: ComponentActivity) {
        val ad = interstitialManager?.getAd()
        if (ad == null) {
            val adViewContainer = activity.findViewById<ViewGroup>(android.R.id.content)!!
            applyAdLayoutPadding(activity, adViewContainer, -1)
            return
        }

        ad.fullScreenContentCallback = createFullScreenCallback()
        ad.show(activity)
    }

    /**
     * The stored ad is cleared once shown, so getAd cannot hand out an interstitial that has
     * already been displayed.
     */
    private fun createFullScreenCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                interstitialManager?.clearAd()
            }
        }
    }

    //<editor-fold desc="Helpers">
    private class NativeSlotAdListener(private val adLocation: Int, private val slot: CachedAd) : AdListener() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            Timber.d("preloadNative adLocation $adLocation: failed ($loadAdError ${loadAdError.code})")
            (slot.data as? NativeAd)?.destroy()
            slot.data = null
            slot.isReady = true
            slot.isLoading = false
            slot.liveData.value = slot
        }
    }

    /**
     * Delivers one settled result to the callback, a loaded ad or onAdClosed, and then
     * unregisters, so each callback fires at most once.
     */
    private class NativeSlotCallbackObserver(private val callback: AdCallback?) : Observer<CachedAd> {
        override fun onChanged(value: CachedAd) {
            // A value delivered while a load is still running is skipped; the result comes later.
            if (value.isLoading) return
            if (!value.isReady && value.data != null) {
                callback?.onAdLoaded(value.data)
            } else {
                callback?.onAdClosed()
            }
            value.liveData.removeObserver(this)
        }
    }

    /**
     * Binds the settled main-slot ad, or unbinds on failure, and then unregisters itself.
     */
    private class NativeSlotObserver(private val binder: NativeAdBinder) : Observer<CachedAd> {
        override fun onChanged(value: CachedAd) {
            if (value.isLoading) return
            if (!value.isReady && value.data != null) {
                binder.bind(value.data)
            } else {
                Timber.d("preloadNative  with main image: failed")
                binder.unbind()
            }
            value.liveData.removeObserver(this)
        }
    }

    /**
     * Plays and pauses the bound ad's video with the owner's lifecycle. On destroy it asks
     * ActivityHelper for the fallback interstitial, which requires the context to be a
     * ComponentActivity, and then unregisters itself.
     */
    private class AdLifecycleObserver(private val binder: NativeAdBinder, private val context: Context, private val container: View) : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            binder.getVideoController()?.play()
        }

        override fun onPause(owner: LifecycleOwner) {
            binder.getVideoController()?.pause()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            ActivityHelper.showFallbackInterstitial(context as ComponentActivity, container, R.id.ad_container)
            owner.lifecycle.removeObserver(this)
        }
    }
    //</editor-fold>

    companion object {
        private val nativeAdUnitId = "YOUR_ADMOB_NATIVE_AD_UNIT_ID"
        private val bannerAdUnitId = "YOUR_ADMOB_BANNER_AD_UNIT_ID"
        private val rewardedAdUnitId = "YOUR_ADMOB_REWARDED_AD_UNIT_ID"
        private val nativeVideoAdUnitId = "YOUR_ADMOB_NATIVE_VIDEO_AD_UNIT_ID"

        /**
         * Every native, rewarded and portrait banner request uses a default request with no extra
         * parameters.
         */
        fun createAdRequest(): AdRequest = AdRequest.Builder().build()

        /**
         * Width picks the size: 360 dp gives BANNER, 600 dp falls in 468 to 727 and gives
         * FULL_BANNER, and 800 dp gives LEADERBOARD.
         */
        private fun computeAdSize(context: Context): AdSize {
            val screenWidthDp = BaseAdController.getAdSizeDp(context)
            return if (468 <= screenWidthDp && screenWidthDp < 728) {
                AdSize.FULL_BANNER
            } else if (screenWidthDp >= 728) {
                AdSize.LEADERBOARD
            } else {
                AdSize.BANNER
            }
        }
    }
}
