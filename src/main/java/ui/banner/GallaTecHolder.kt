/*
 * Binds a GallaTecItem to a GallaTecWithText banner: it shows the item title over a colored
 * background when there is one, hides the text otherwise, and sends banner clicks to the item.
 */
package ui.banner

import android.graphics.Color
import android.view.View
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.components.gallatec.GallaTecWithText
import gallatec.GallaTecItem

class GallaTecHolder(view: View) : OperationItemHolder(view) {
    private val banner = view.findViewById<GallaTecWithText>(R.id.image)

    override fun bind(item: GallaTecItem) {
        super.bind(item)

        val title = getItemTitle(item)
        if (title != null) {
            banner.setTextVisible(true)
            banner.text = title
            // A titleBackgroundColor of 0 falls back to black.
            banner.setTextBackground(if (item.banner.titleBackgroundColor != 0) item.banner.titleBackgroundColor else Color.BLACK)
        }
        else {
            banner.setTextVisible(false)
        }

        banner.setOnClickListener {
            item.notifyListener()
        }
    }
}
