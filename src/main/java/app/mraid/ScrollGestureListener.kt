/*
 * A gesture listener that reports every scroll as consumed and keeps the default behavior for all
 * other gestures.
 */
package app.mraid

import android.view.GestureDetector
import android.view.MotionEvent

class ScrollGestureListener : GestureDetector.SimpleOnGestureListener() {

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return true
    }
}
