/*
 * Loads AdMob interstitial ads through three ad units, starting at the high tier and moving to
 * medium and then default after each failed load. A failure on the default tier schedules a retry
 * after ten seconds on the main-thread handler instead of moving on. A success stores the ad,
 * marks the manager ready and returns to the high tier. loadAd marks the state LOADING before it
 * checks the network, and when offline the connectivity observer registered at construction
 * restarts the pending load once the network returns.
 */
package com.ixlevia.telmelix.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.ixlevia.telmelix.net.NetworkConnectivityLiveData
import logging.Logger2

/**
 * Each load gets a new callback from createLoadCallback, so the overrides inherited by this class
 * are not the ones passed to InterstitialAd.load.
 */
class AdMobInterstitialLoadManager(private val context: Context) : InterstitialAdLoadCallback() {

    private var retryDelay = 10_000L // 10 seconds
    private var interstitialAd: InterstitialAd? = null
    /**
     * Set only once, on the first high-tier attempt, and later loads do not reset it.
     */
    private var firstLoadTime: Long = 0

    private var isFirstAttempt = true

    private var loadState = InterstitialLoadState.READY_TO_LOAD
    private var currentCpm = CPM.HIGH
    private var isWaitingForNetwork = false

    private val connectivity = NetworkConnectivityLiveData(context)
    private val handler = Handler(Looper.getMainLooper())

    private val adUnitIds = mapOf(
        CPM.HIGH to "<ADMOB_AD_UNIT_ID_HIGH>",
        CPM.MEDIUM to "<ADMOB_AD_UNIT_ID_MEDIUM>",
        CPM.DEFAULT to "<ADMOB_AD_UNIT_ID_DEFAULT>"
    )

    private fun createLoadCallback(): InterstitialAdLoadCallback {
        return object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                setAd(null)
                if (currentCpm == CPM.DEFAULT) {
                    Logger2.log("Retrying to load eCPM.$currentCpm ad unit")
                    // The retry stays on the default tier because nextCpm is not called here.
                    handler.postDelayed({ loadAd(context) }, retryDelay)
                } else {
                    // For example, a failure on HIGH moves to MEDIUM and loads again at once, and
                    // a second failure moves to DEFAULT.
                    nextCpm()
                    loadAd(context)
                }
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                setAd(interstitialAd)
                loadState = InterstitialLoadState.READY_TO_LOAD
                Logger2.log("Successfully loaded eCPM.$currentCpm ad unit")
                resetCpm()
            }
        }
    }

    private val adUnitId: String?
        get() = adUnitIds[currentCpm]

    private val isNetworkAvailable: Boolean
        get() = connectivity.value ?: false

    init {
        observeConnectivity(context)
    }

    private fun observeConnectivity(context: Context) {
        connectivity.observeForever { connected ->
            onConnectivityChanged(context, connected)
        }
    }

    // Resumes a pending load once the network becomes available again
    private fun onConnectivityChanged(context: Context, connected: Boolean) {
        if (connected && !isAdLoaded()) {
            // Only a load left pending by the offline branch of loadAd is resumed, because a
            // request that was already sent has isWaitingForNetwork set to false.
            if (loadState == InterstitialLoadState.LOADING && isWaitingForNetwork) {
                loadAd(context)
            }
        }
    }

    private fun nextCpm() : CPM {
        currentCpm = when (currentCpm) {
            CPM.HIGH -> CPM.MEDIUM
            CPM.MEDIUM -> CPM.DEFAULT
            CPM.DEFAULT -> CPM.HIGH
        }
        Logger2.log("Switch to eCPM.$currentCpm ad unit")
        return currentCpm
    }

    private fun resetCpm() {
        if (currentCpm == CPM.HIGH) {
            return
        }
        currentCpm = CPM.HIGH
        Logger2.log("Reset to eCPM.$currentCpm ad unit")
    }

    fun loadAd(context: Context) {
        val adUnitId = adUnitId
        if (adUnitId.isNullOrEmpty()) {
            return
        }

        // The state becomes LOADING even when offline, so loadAdIfNeeded will not start a second
        // load while this one waits for the network.
        loadState = InterstitialLoadState.LOADING

        if (currentCpm == CPM.HIGH && isFirstAttempt) {
            firstLoadTime = System.currentTimeMillis()
            isFirstAttempt = false
        }

        if (!isNetworkAvailable) {
            isWaitingForNetwork = true
            return
        }
        isWaitingForNetwork = false

        InterstitialAd.load(context, adUnitId, AdMobNetwork.createAdRequest(), createLoadCallback())
    }

    fun loadAdIfNeeded(context: Context) {
        // Skips the request while one is pending or waiting for the network, and also when an ad
        // is already stored.
        if (!isAdLoaded() && loadState != InterstitialLoadState.LOADING) {
            loadAd(context)
        }
    }

    fun isAdLoaded(): Boolean {
        return interstitialAd != null
    }

    fun setAd(ad: InterstitialAd?) {
        interstitialAd = ad
    }

    fun getAd(): InterstitialAd? {
        return interstitialAd
    }

    fun clearAd() {
        interstitialAd = null
    }

    private enum class CPM {
        HIGH,
        MEDIUM,
        DEFAULT
    }

    private enum class InterstitialLoadState {
        READY_TO_LOAD,
        LOADING
    }
}
