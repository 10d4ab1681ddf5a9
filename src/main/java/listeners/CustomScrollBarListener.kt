package listeners

import com.ixlevia.telmelix.visual.components.CustomScrollBar

/** Told when the user starts and stops dragging a CustomScrollBar. */
interface CustomScrollBarListener {
    fun onStartTracking(scrollBar: CustomScrollBar)

    fun onStopTracking(scrollBar: CustomScrollBar)
}
