package listeners

import com.ixlevia.telmelix.visual.components.CustomScrollBar

/** Told the value of an options screen's scroll bar each time the user moves it. */
interface ScrollBarValueChangeListener {
    fun onScrollBarValueChanged(scrollBar: CustomScrollBar)
}
