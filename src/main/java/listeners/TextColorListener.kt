package listeners

/** The text options panel, told when the text component has synced its cookie with what it shows. */
interface TextColorListener {
    fun onCookieSynced()
}
