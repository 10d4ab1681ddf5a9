package ads.manager.view

/**
 * Tells the ad's script of a new media volume.
 */
class VolumeCallback(val manager: AdViewManager) {
    fun onVolumeChanged(volume: String) {
        manager.adWebView?.evaluateJS("mraid.audioVolumeChange($volume);")
    }
}
