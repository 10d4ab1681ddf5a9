/*
 * Connects a SolteBex rewarded video to the RewardedVideoAd lifecycle. loadInternal parses the ad
 * id, initializes the SDK through BluestackHelper, reserves the placement and starts a load. The
 * result of that load comes back through the listener built by
 * createMAdvertiseRewardedVideoListener, which passes SDK events on to the notify methods of the
 * base class. showInternal plays the video only once it is ready. unloadInternal frees the SDK
 * object and releases the placement reservation, so another instance can use that placement.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.BluestackHelper
import com.taltator.addapptr.internal.module.Logger
import com.soltebex.MAdvertiseRewardedVideo
import com.soltebex.listener.MAdvertiseRewardedVideoListener
import com.soltebex.models.MAdvertiseVideoReward
import com.soltebex.util.MNGPreference

class BluestackRewardedVideo : RewardedVideoAd() {

    private var mAdvertiseRewardedVideo: MAdvertiseRewardedVideo? = null
    private var placementId: String? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // The ad id has the form appId:placementId; for example "123:abc" gives appId "123" and
        // placementId "abc", and any parts after the second are ignored.
        val adIdParts = adId.split(":")
        if (adIdParts.size >= 2) {
            val appId = adIdParts[0]
            val placementId = adIdParts[1]
            try {
                if (!BluestackHelper.initialize(activity, appId)) {
                    notifyListenerThatAdFailedToLoad("Failed to initialise Bluestack SDK")
                    return false
                }
                // With the example ids this builds "/123/abc", the placement path handed to the
                // SDK.
                val path = String.format("/%s/%s", appId, placementId)
                // The preference is built before the reservation, so a refused placement leaves
                // nothing to undo.
                val mngPreference: MNGPreference? = BluestackHelper.createMngPreference(activity, targetingInformation)
                // While this instance holds the placement, a second instance loading the same
                // placement fails until this one is unloaded.
                if (!BluestackHelper.addPlacementIdInUse(placementId)) {
                    notifyListenerThatAdFailedToLoad("placementId $placementId is already in use")
                    return false
                }
                // Stored only after the reservation succeeds, so unloadInternal releases only a
                // placement this instance holds.
                this.placementId = placementId
                mAdvertiseRewardedVideo = MAdvertiseRewardedVideo(activity).apply {
                    setPlacementId(path)
                    setRewardedVideoListener(createMAdvertiseRewardedVideoListener())
                    loadRewardedVideo(mngPreference)
                }
                // True means the load has started, not that it has finished; the outcome arrives
                // later through onRewardedVideoLoaded or onRewardedVideoError.
                return true
            } catch (exception: Exception) {
                notifyListenerThatAdFailedToLoad(exception.message)
                return false
            }
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(
                        BluestackRewardedVideo::class.java,
                        "Not enough arguments for Bluestack config! " +
                            "Check your network key configuration."
                    )
                )
            }
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
            return false
        }
    }

    override fun showInternal(): Boolean {
        return mAdvertiseRewardedVideo?.let {
            // With no ad object, or one that isn't ready yet, nothing is shown and false is
            // returned.
            if (it.isRewardedVideoReady) {
                return@let it.showRewardedVideo()
            }
            return false
        } ?: false
    }

    override fun unloadInternal() {
        // The SDK object is freed and dropped, so showInternal returns false after an unload.
        mAdvertiseRewardedVideo?.releaseMemory()
        mAdvertiseRewardedVideo = null

        // Clearing the field after release makes a second unload call do nothing.
        placementId?.let {
            BluestackHelper.removePlacementIdInUse(it)
            placementId = null
        }
    }

    private fun createMAdvertiseRewardedVideoListener(): MAdvertiseRewardedVideoListener =
        object : MAdvertiseRewardedVideoListener {
            // Every error the SDK reports here goes to the listener as a load failure, with the
            // exception's localized message.
            override fun onRewardedVideoError(exception: Exception) {
                notifyListenerThatAdFailedToLoad(exception.localizedMessage)
            }

            override fun onRewardedVideoClicked() {
                notifyListenerThatAdWasClicked()
            }

            override fun onRewardedVideoLoaded() {
                notifyListenerThatAdWasLoaded()
            }

            override fun onRewardedVideoClosed() {
            }

            override fun onUserRewardEarned(reward: MAdvertiseVideoReward?) {
                // A null reward is still passed on as a null incentive, so listeners hear that a
                // reward was earned even without a type or amount; the amount is sent as a string.
                if (reward != null) {
                    notifyListenerThatUserEarnedIncentive(
                        AATKitReward(
                            reward.type,
                            reward.amount.toString()
                        )
                    )
                } else {
                    notifyListenerThatUserEarnedIncentive(null)
                }
            }

            override fun onRewardedVideoAppeared() {
                // The pause notice is sent before the shown notice.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }
        }
}
