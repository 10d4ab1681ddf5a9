/*
 * Converts density-independent pixels to physical pixels, scaling by the screen's dpi relative to
 * the 160 dpi baseline.
 */
package app.mraid

import android.content.Context
import java.util.concurrent.atomic.AtomicInteger

object DensityUtils {
    const val defaultValue = 0
    private var atomicInteger = AtomicInteger(1)

    fun dpToPx(dp: Float, context: Context?): Float {
        // At 480 dpi the factor is 3, so 40 dp becomes 120 px; a null context throws.
        return dp * (context!!.resources.displayMetrics.densityDpi / 160f)
    }

}
