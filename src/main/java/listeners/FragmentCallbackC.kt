package listeners

import com.ixlevia.telmelix.visual.components.CustomScrollBar

/** Told each value that a CustomScrollBar moves to, while dragged or set. */
fun interface FragmentCallbackC {
    fun onProgressChanged(scrollBar: CustomScrollBar)
}
