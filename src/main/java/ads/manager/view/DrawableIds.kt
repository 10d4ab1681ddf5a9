package ads.manager.view

import com.ixlevia.telmelix.R

/**
 * Drawables of the VIS.X ad views. The close icon is the app's close button art.
 */
object DrawableIds {
    @JvmField
    val closeIcon: Int = R.drawable.btn_close
}
