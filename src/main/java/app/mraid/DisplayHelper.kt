/*
 * Reads the screen size and display density from the application context once, when the helper is
 * constructed, into local values.
 */
package app.mraid

import android.content.Context
import util.DisplayUtils

class DisplayHelper(context: Context) {
    /**
     * The application context is kept instead of the passed one, so the helper does not hold on to
     * an activity.
     */
    private val appContext = context.applicationContext
    init {
        readScreenSize()
    }
    fun readScreenSize() {
        val screenSize = DisplayUtils.getScreenSize(appContext)
        val width = screenSize.x.toString()
        val height = screenSize.y.toString()

        val density = appContext?.resources?.displayMetrics?.density
    }
}
