/*
 * Creates a new ARGB_8888 bitmap the size of the screen. ScreenBitmapUtil supplies the long and
 * short sides, and the activity's current orientation decides which side is the width.
 */
package screenshot

import android.app.Activity
import android.graphics.Bitmap
import android.util.DisplayMetrics
import bitmap.ScreenBitmapUtil

class ScreenshotCapturer(private val bitmapUtil: ScreenBitmapUtil) : BitmapCapturer {

    companion object {
        fun isLandscape(activity: Activity): Boolean {
            val metrics: DisplayMetrics = activity.resources.displayMetrics
            // Only a strictly wider display counts as landscape, so a square display is treated as
            // portrait.
            return metrics.widthPixels > metrics.heightPixels
        }
    }

    override fun capture(activity: Activity): Bitmap {
        val width: Int
        val height: Int
        // With sides 1920 and 1080, landscape gives a 1920 by 1080 bitmap and portrait gives 1080
        // by 1920.
        if (isLandscape(activity)) {
            // Get default Display size for landscape.
            height = bitmapUtil.shortSide()
            width = bitmapUtil.longSide()
        } else {
            height = bitmapUtil.longSide()
            width = bitmapUtil.shortSide()
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }

}
