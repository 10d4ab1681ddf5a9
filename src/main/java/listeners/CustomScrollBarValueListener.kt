package listeners

import com.ixlevia.telmelix.visual.components.CustomScrollBar

/** Told each time a CustomScrollBar recomputes its thumb position from its value. */
interface CustomScrollBarValueListener {
    fun onValueChanged(scrollBar: CustomScrollBar)
}
