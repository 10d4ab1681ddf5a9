package mraid.bridge

import ads.manager.view.AdViewManager
import com.ixlevia.telmelix.ads.AdLayoutHelper
import display.DisplayUtils
import util.NumberParser

/**
 * What the ad's script last set on its placement: the size it was last told of
 * (visxSetPlacementDimension) and the placement effect (visxSetPlacementEffect), whose name and
 * position are reset when the ad unloads.
 */
class AdPlacementState {
    var lastWidth = 0
    var lastHeight = 0
    var x = -1
    var y = -1
    var state = "none"

    /**
     * Takes the loaded ad's effect and size (dp) as the placement's own, so that only a later
     * change of size is reported as one; the scroll size is the script's.
     */
    fun update(
        manager: AdViewManager, effect: String, width: String, height: String, scrollWidth: String, scrollHeight: String
    ) {
        state = effect
        lastWidth = NumberParser.parse(width)
        lastHeight = NumberParser.parse(height)
    }

    /**
     * Applies the effect [type] after [delay] ms; a newer effect or the manager's timer cancel
     * replaces a pending one. The duration, easing and distance are the script's own animation.
     */
    fun applyPlacementEffect(
        manager: AdViewManager, type: String, sd: String, delay: String, easing: String, distance: String
    ) {
        manager.cancelTimerTask()
        state = type
        val task = EffectTask(manager, type)
        manager.jsBridge.effectTask = task
        manager.handler.postDelayed(task, NumberParser.parse(delay).coerceAtLeast(0).toLong())
    }

    class EffectTask(private val manager: AdViewManager, private val effect: String) : Runnable {
        override fun run() {
            manager.applyEffect(effect)
        }

        fun stop() {
            manager.handler.removeCallbacks(this)
        }
    }

    companion object {
        /** Gives the ad's web view the size in dp the script set, on the UI thread. */
        fun resizePlacement(manager: AdViewManager, isActive: Boolean) {
            if (!isActive) return
            manager.runOnUiThread {
                AdLayoutHelper.updateLayoutParams(
                    manager.adWebView,
                    DisplayUtils.dpToPx(manager.widthDp, manager.context),
                    DisplayUtils.dpToPx(manager.heightDp, manager.context)
                )
            }
        }
    }
}
