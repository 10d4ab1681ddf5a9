/*
 * Banner resource holding the drawable produced by a GIF load in BannerCache.
 */
package app.banner

import d6.c_2

data class GifGallaTecResource(
    val gifDrawable: c_2,
) : BannerResource
