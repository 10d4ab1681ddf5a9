/*
 * Gives ad controllers a shared base whose lifecycle, view and ad hooks do nothing unless a
 * subclass overrides them, plus a few working services. It watches the activity's content root for
 * global layouts, infers keyboard visibility from the gap between display and root height, and
 * reports changes through onKeyboardChanged. Reward listeners are held weakly and reached through
 * notifyRewarded, while pending load callbacks are drained in one pass by notifyCallbacks. Ad
 * state is published as LiveData through postState and read through getadState. Whether ads show
 * depends on premium status and pack data, and the region check uses a stored country code.
 */
package com.ixlevia.telmelix.ads

import app.adapters.BindableViewHolder
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import annotations.DeprecatedMarker
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.AppConstants
import com.ixlevia.telmelix.utils.ResourceUtils
import java.lang.ref.WeakReference

/**
 * Base for ad controllers. Most hooks are no-ops; the class tracks keyboard visibility from the
 * activity content root and reports changes via onKeyboardChanged.
 *
 * The application installs AdMobNetwork in ActivityHelper; its ad network is a stand-in that never
 * fills, so a banner slot shows the house placeholder (BannerAdPlaceholder).
 */
abstract class BaseAdController : ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Slot for one cached ad with readiness and loading flags; timestamp marks the start of the
     * one-minute life that isExpired checks.
     */
    open class CachedAd {
        var data: Any? = null
        var isReady: Boolean = false
        var isLoading: Boolean = false
        var timestamp: Long = 0L
        val liveData: MutableLiveData<CachedAd> = MutableLiveData()

        fun isExpired(): Boolean {
            // Expired once more than 60000 ms have passed since timestamp; with timestamp left at
            // 0 it counts as expired at once.
            return System.currentTimeMillis() - timestamp > 60000 * 1
        }

        companion object
    }

    interface Releasable {
        fun release()
    }

    @JvmField
    protected var releasable: Releasable? = null

    private var rootView: View? = null
    /**
     * Weak references, so registering a listener does not keep it alive; cleared entries stay in
     * the list until removed.
     */
    private val rewardListeners: MutableList<WeakReference<RewardListener?>> = ArrayList()

    /**
     * clearCallbacks removes entries by the activity's class name, and notifyCallbacks empties the
     * whole map.
     */
    private val pendingCallbacks: MutableMap<String?, AdCallback?> = LinkedHashMap()


    /**
     * Subclasses reach this same map, not a copy, through cachedAdsRef.
     */
    private val cachedAds: MutableMap<Int?, CachedAd?> = LinkedHashMap()
    private val adState: MutableLiveData<AdState> = MutableLiveData(AdState.Loading) // начальное состояние


    /**
     * On the main thread the value is set at once and observers run before return; from other
     * threads postValue delivers it on the main thread later, and several posts before delivery
     * leave only the last.
     */
    fun postState(state: AdState) {
        if (ResourceUtils.isMainThread()) {
            adState.value = state
        } else {
            adState.postValue(state)
        }
    }


    abstract fun bindViewHolder(holder: RecyclerView.ViewHolder?)

    private var keyboardShown: Boolean = false

    /**
     * Reports the stored flag at the moment it runs, not the value it had when posted.
     */
    private val layoutRunnable = Runnable { this.onKeyboardChanged(keyboardShown) }

    /**
     * Lets a caller report the keyboard state directly; the next global layout is then skipped so
     * the height check does not overturn it straight away.
     */
    fun setKeyboardShown(h: Boolean) {
        if (keyboardShown != h) {
            keyboardShown = h
            skipNextLayout = true
            onKeyboardChanged(h)
        }
    }

    /**
     * Set by setKeyboardShown and consumed by the first onGlobalLayout after it.
     */
    private var skipNextLayout = false


    open fun onKeyboardChanged(isShown: Boolean) {}

    /**
     * Does nothing until registerLayoutListener has stored a root. Every change cancels a pending
     * report, so a hide followed within 20 ms by a show yields only the show.
     */
    override fun onGlobalLayout() {
        val root = this.rootView ?: return
        if (skipNextLayout) {
            skipNextLayout = false
            return
        }
        val isShown = isKeyboardShown(root)
        if (keyboardShown != isShown) {
            keyboardShown = isShown
            root.removeCallbacks(layoutRunnable)

            if (keyboardShown) {
                layoutRunnable.run() // мгновенно
            } else {
                root.postDelayed(layoutRunnable, 20) //отрасрочка
            }
        }
    }


    open fun onContextAttached(context: Context) {
    }

    open fun onContextDetached(context: Context) {
    }

    open fun onAppCreated(application: Application) {
    }

    @DeprecatedMarker
    open fun onActivityDestroyed(activity: ComponentActivity) {
    }

    /**
     * Releases the held object once and drops it, so a second call does nothing.
     */
    open fun release() {
        if (releasable != null) releasable!!.release()
        releasable = null
    }

    open fun onAdLoadRetry(activity: ComponentActivity, container: View?, adIndex: Int, listener: AdLoadListener?) {}

    open fun onScreenEnter(context: Context) {}

    open fun onScreenExit(context: Context) {}


    open fun onAdRequested(
        activity: ComponentActivity,
        container: View?,
        adIndex: Int,
        listener: AdLoadListener?
    ) {
    }

    /**
     * Removes this listener from the root saved by registerLayoutListener; the activity argument
     * is not used.
     */
    open fun unregisterLayoutListener(activity: ComponentActivity) {
        val root = rootView
        root?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    open fun isEnabled(): Boolean {
        return true
    }

    interface RewardListener {
        fun onRewardEarned(amount: Int)
    }

    /**
     * A listener already present by identity is not added again, so each is stored once.
     */
    fun addRewardListener(listener: RewardListener?) {
        if (rewardListeners.none { it.get() === listener }) {
            rewardListeners.add(WeakReference(listener))
        }
    }

    fun removeRewardListener(listener: RewardListener?) {
        // Matches by identity; passing null removes entries whose referents have been collected.
        rewardListeners.removeAll { it.get() === listener }
    }

    /**
     * Only a listener that is the very same object as context is called, so an activity
     * implementing RewardListener receives its own rewards.
     */
    protected fun notifyRewarded(context: Context, amount: Int) {
        for (ref in rewardListeners) {
            val l = ref.get()
            if (l != null && context === l) {
                l.onRewardEarned(amount)
            }
        }

    }

    /**
     * Must run before onGlobalLayout can do anything, since that method returns while no root is
     * stored.
     */
    open fun registerLayoutListener(activity: ComponentActivity) {
        rootView = activity.window.findViewById<View?>(android.R.id.content)
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    fun clearCallbacks(activity: ComponentActivity) {
        // The class name is the key, so all instances of one activity class share a single entry.
        val key = activity.javaClass.getName()
        if (!pendingCallbacks.isEmpty()) {
            pendingCallbacks.remove(key)
        }
    }

    /**
     * Each callback gets the same data once and is then removed; removing through the iterator
     * avoids a concurrent modification error during the loop.
     */
    protected fun notifyCallbacks(data: Any?) {
        val iterator = pendingCallbacks.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val callback = entry.value
            callback?.onAdLoaded(data)
            iterator.remove() // безопасно удаляем
        }
    }



    /**
     * Возможность контроллеру назначить освобождение ресурса
     */
    open fun setReleasable(releasable: Releasable?) {
        this.releasable = releasable
    }

    interface AdLoadListener {
        fun onAdFailedToLoad()
    }

    /**
     * Проверяет, нужно ли показывать рекламу
     */
    open fun shouldShowAds(): Boolean {
        // Ads show only for non-premium users, and then only while packs are free or their data
        // has not loaded yet.
        return !AppCore.isPremium()
            && AppCore.getPackManager<PackItem<*>, Any>().let { it.isPacksFree() || !it.isPackDataLoaded() }
    }

    interface AdCallback {
        fun onAdLoaded(ad: Any?)
        fun onAdClosed()
    }

    protected val cachedAdsRef: MutableMap<Int?, CachedAd?>
        get() = cachedAds

    open fun onAdPrepared(
        activity: ComponentActivity,
        adType: Int,
        adIndex: Int,
        callback: AdCallback?
    ) {
    }

    open fun onAdAttached(context: Context, lifecycleOwner: LifecycleOwner, view: View?) {
    }

    open fun createAdRequest(context: Context, adLocation: Int): BindableViewHolder<Any>? {
        return null
    }

    open fun onConfigChanged(context: Context, isLandscape: Boolean) {}

    open fun onVisibilityChanged(visible: Boolean) {}

    open fun onActivityCreated(activity: ComponentActivity) {}

    open fun onViewAttached(activity: ComponentActivity, container: View?, index: Int) {}

    open fun onViewUpdated(activity: ComponentActivity, container: View?, index: Int) {}

    open fun onViewReady(activity: ComponentActivity, container: View?, index: Int) {}

    open fun onViewDetached(activity: ComponentActivity, container: View?, index: Int) {}

    /**
     * Takes the activity's banner down and puts it up again through the controller's own hooks.
     */
    open fun refreshBanner(activity: ComponentActivity) {
        onActivityPaused(activity)
        onActivityCreated(activity)
    }

    open fun onActivityStarted(activity: ComponentActivity) {}

    open fun onActivityResumed(activity: ComponentActivity) {}

    open fun onActivityPaused(activity: ComponentActivity) {}

    open fun onAppForeground(context: Context) {}

    open fun hasTimeout(): Boolean {
        return false
    }

    fun isKeyboardOpen(): Boolean {
        return keyboardShown
    }

    open fun onConsentUpdated(activity: ComponentActivity, consentPrefs: Any) {}

    companion object Util {
        /**
         * Width in dp, read from heightPixels in landscape; for example 1080 px at density 2.625
         * gives 411, with the fraction dropped.
         */
        fun getAdSizeDp(context: Context): Int {
            val dm = context.resources.displayMetrics
            val density = dm.density
            val isLandscape = isLandscape(context)
            return ((if (isLandscape) dm.heightPixels else dm.widthPixels) / density).toInt()
        }

        @JvmStatic
        protected fun isLandscape(context: Context): Boolean {
            val configuration = context.resources.configuration
            return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }
    }

    /**
     * Treats the keyboard as open when the root is more than 200 dp shorter than the display: at
     * density 2 the threshold is 400 px, so a 2000 px display with a 1500 px root gives 500 and
     * counts as open.
     */
    private fun isKeyboardShown(rootView: View): Boolean {
        val heightDiff = rootView.height
        val displayMetrics = rootView.resources.displayMetrics
        val threshold = 200 * displayMetrics.density
        return displayMetrics.heightPixels - heightDiff > threshold
    }

    /**
     * True when the stored country code matches any EU code regardless of case; an empty code
     * skips the match and the answer comes from AppCore.isRestrictedRegion.
     */
    open fun isCountryRestricted(): Boolean {
        val countryCode = AppCore.getPreferences().getString(
            "COUNTRY_CODE"
        )!!
        var isEuCountry = false
        if (countryCode.length > 0) {
            for (code in AppConstants.EU_COUNTRY_CODES) {
                if (countryCode.equals(code, ignoreCase = true)) {
                    isEuCountry = true
                    break
                }
            }
        }
        if (isEuCountry) return true
        return AppCore.isRestrictedRegion()
    }

    fun getadState(): LiveData<AdState> = adState

    interface RewardItemHandler<RewardItem>

}
