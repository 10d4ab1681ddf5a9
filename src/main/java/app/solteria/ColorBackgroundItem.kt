package app.solteria

import android.graphics.Bitmap
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies

open class ColorBackgroundItem(
    val color: String,
    original: Bitmap,
    foregroundMask: Bitmap?,
    cookies: SolteRiaCookies,
    viewHeight: Int,
    fillWidth: Boolean
) : BackgroundImageItem(original, foregroundMask, cookies, viewHeight, fillWidth) {

    // The id is derived from the color, so assigned values are ignored
    override var identifier: Long
        get() = (javaClass.simpleName + color).hashCode().toLong()
        set(value) {}
}
