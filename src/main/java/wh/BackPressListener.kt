package wh

/** Told when the picker fragment was closed by a back press. */
interface BackPressListener {
    fun onBackPressed()
}
