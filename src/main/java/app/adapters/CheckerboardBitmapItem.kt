/*
 * Shows a generated checkerboard bitmap in a selectable grid cell. Each item keeps its own bitmap
 * in cachedBitmap: bindView asks refreshBitmap to build it when it is missing or recycled, then
 * shows it. Detaching the view drops the cache, so the next bind draws it again. The selection
 * indicator follows the item's isSelected state.
 */
package app.adapters

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import app.resources.DimenRes
import app.resources.IdResources
import app.resources.LayoutRes
import com.ixlevia.telmelix.core.AppCore
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

open class CheckerboardBitmapItem : AbstractItem<CheckerboardBitmapItem.CheckerboardViewHolder>() {

    private var cachedBitmap: Bitmap? = null

    override val type: Int = IdResources.checkerboardItemType

    override val layoutRes: Int = LayoutRes.checkerboardLayout

    override fun getViewHolder(view: View): CheckerboardViewHolder {
        return CheckerboardViewHolder(view)
    }

    private fun refreshBitmap() {
        // Rebuilds only when there is no bitmap or it was recycled, so repeated binds reuse one
        // bitmap.
        if (cachedBitmap == null || cachedBitmap?.isRecycled == true) {
            cachedBitmap = buildCheckerboard()
        }
    }

    companion object {
        // Draws a 5x5 board of alternating white and black tiles.
        private fun buildCheckerboard(): Bitmap {
            // Integer division trims the board to a multiple of five: a 52 px dimension gives 10
            // px tiles and a 50 px board. Below 5 px the tile size is 0, and createBitmap rejects
            // a zero size.
            val tileSize = AppCore.getAppContext().resources.getDimensionPixelSize(DimenRes.miniatureCheckerSize) / 5
            val boardSize = tileSize * 5
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            val tileRect = Rect(0, 0, tileSize, tileSize)
            val bitmap = Bitmap.createBitmap(boardSize, boardSize, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            var colorIndex = 0
            repeat(5) {
                repeat(5) {
                    // The index keeps counting across rows. Because a row has an odd five tiles,
                    // row 0 starts white (index 0) and row 1 starts black (index 5), which gives a
                    // checkerboard.
                    paint.color = if (colorIndex++ % 2 == 0) Color.WHITE else Color.BLACK
                    canvas.drawRect(tileRect, paint)
                    tileRect.offset(tileSize, 0)
                }
                // Moves back to column 0 and down one tile for the next row.
                tileRect.offset(-boardSize, tileSize)
            }
            return bitmap
        }
    }

    class CheckerboardViewHolder(view: View) : FastAdapter.ViewHolder<CheckerboardBitmapItem>(view) {
        private val imageView: ImageView = view.findViewById(IdResources.miniatureImage)
        private val selectionIndicator: View = view.findViewById(IdResources.selectionIndicator)

        init {
            imageView.scaleType = ImageView.ScaleType.FIT_XY
        }

        override fun bindView(item: CheckerboardBitmapItem, payloads: List<Any>) {
            item.refreshBitmap()
            imageView.setImageBitmap(item.cachedBitmap)
            selectionIndicator.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        }

        override fun detachFromWindow(item: CheckerboardBitmapItem) {
            super.detachFromWindow(item)
            item.cachedBitmap = null
        }

        override fun unbindView(item: CheckerboardBitmapItem) {
            imageView.setImageBitmap(null)
        }
    }
}
