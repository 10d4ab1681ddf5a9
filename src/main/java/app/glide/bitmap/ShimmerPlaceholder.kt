/*
 * Each createDrawable call returns a new ShimmerDrawable, while the settings are built only once,
 * when the object is first accessed.
 */
package app.glide.bitmap

import android.graphics.drawable.Drawable
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerDrawable

/**
 * Creates shimmer placeholder drawables that share one Shimmer configuration.
 */
object ShimmerPlaceholder {
    /**
     * With base alpha 1 and highlight alpha 0.6, a 45-degree tilted band sweeps left to right over
     * 1300 ms and starts without a manual call.
     */
    private val shimmer = Shimmer.AlphaHighlightBuilder()
        .setDuration(1300)
        .setBaseAlpha(1f)
        .setHighlightAlpha(0.6f)
        .setDirection(Shimmer.Direction.LEFT_TO_RIGHT)
        .setTilt(45f)
        .setAutoStart(true)
        .build()

    @JvmStatic
    fun createDrawable(): Drawable {
        return ShimmerDrawable().apply { setShimmer(shimmer) }
    }
}
