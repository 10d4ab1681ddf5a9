/*
 * Calls the handler's updateAdPosition after each RecyclerView scroll, once the base onScrolled
 * has run.
 */
package elnetro

import androidx.recyclerview.widget.RecyclerView

class RecyclerScrollListener(
    private val handler: UnderstitialHandler
) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        handler.updateAdPosition()
    }
}
