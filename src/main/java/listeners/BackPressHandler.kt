package listeners

/**
 * A fragment that takes the back press first; true when the press is done with here and the
 * caller may go on closing it.
 */
interface BackPressHandler {
    fun onBackPressed(): Boolean
}
