package listeners

import com.ixlevia.telmelix.visual.components.CustomScrollBar

/** Told each value that a CustomScrollBar moves to, while dragged or set. */
interface FragmentCallbackC {
    fun onProgressChanged(scrollBar: CustomScrollBar)
}
