/*
 * Receives the banner that the user opens from a row of GallaTec banners; the screen that hosts
 * the row implements it.
 */
package app.callbacks

import com.ixlevia.telmelix.utils.config.GallaTec

interface BannerCallback {
    fun onBannerClick(banner: GallaTec)
}
