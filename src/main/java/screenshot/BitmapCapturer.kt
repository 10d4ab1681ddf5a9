/*
 * A contract for producing a Bitmap for a given activity.
 */
package screenshot

import android.app.Activity
import android.graphics.Bitmap

interface BitmapCapturer {
    fun capture(activity: Activity): Bitmap
}
