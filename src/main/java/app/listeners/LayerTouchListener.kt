/*
 * Lambda callback receiving a touched BaseLayer together with its raw MotionEvent.
 */
package app.listeners

import android.view.MotionEvent
import com.ixlevia.posters.ui.layer.BaseLayer

fun interface LayerTouchListener {
    fun onLayerTouch(
        layer: BaseLayer<*, *>,
        event: MotionEvent,
    )
}
