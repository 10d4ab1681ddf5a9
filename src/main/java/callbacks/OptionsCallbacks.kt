package callbacks

/** The host of the background options: told each blur level that their slider sets. */
interface OptionsCallbacks {
    fun onBlurLevelChanged(blurLevel: Int)
}
