/*
 * Describes one output size by id, category, width and height, along with a mutable last-used
 * timestamp. The id alone picks the string resource used as its title.
 */
package app.style

import com.ixlevia.telmelix.R

/**
 * Because this is a data class, lastTimeUsed is part of equals and hashCode. Updating it makes an
 * otherwise identical instance compare unequal and changes its hash.
 */
data class StyleDimension(
    val id: Int,
    val categoryId: Int,
    val width: Int,
    val height: Int,
    var lastTimeUsed: Long = 0
) {
    /**
     * The title ignores width, height and category. Ids 0 through 39 each map to a resource; for
     * example, id 9 yields R.string.inst_size. Any other id, negative ones included, yields -1,
     * which is not a resource id, so callers must check for it before resolving a string.
     */
    fun getTitleResId() = when (id) {
        0 -> R.string.square_type_value
        1 -> R.string.fbcover
        2 -> R.string.tw_prof
        3 -> R.string.twitter
        4 -> R.string.fb_cover
        5 -> R.string.vkcover_type_value
        6 -> R.string.pdocument
        7 -> R.string.fb_size
        8 -> R.string.instainsta_size
        9 -> R.string.inst_size
        10 -> R.string.snapchat_cover
        11 -> R.string.pinterest_cover
        12 -> R.string.linked_cover
        13 -> R.string.yt_cover
        14 -> R.string.tumblr_cover
        15 -> R.string.pp_advice
        16 -> R.string.ff_advice
        17 -> R.string.fl_advice
        18 -> R.string.pinterest_post
        19 -> R.string.pin_story
        20 -> R.string.pin_long_p
        21 -> R.string.bookcover
        22 -> R.string.slide_size
        23 -> R.string.facebook_post
        24 -> R.string.a3420x420
        25 -> R.string.a4600x600
        26 -> R.string.magazine
        27 -> R.string.newspaper
        28 -> R.string.a5148x210
        29 -> R.string.a6105x148
        30 -> R.string.shopify_post
        31 -> R.string.product_paf_cover
        32 -> R.string.product_paf_library
        33 -> R.string.square_9x16
        34 -> R.string.square_post_pl2
        35 -> R.string.square_post_bl2
        36 -> R.string.reels_9x16
        37 -> R.string.story_ratio_9x16
        38 -> R.string.square_1x1
        39 -> R.string.stories
        else -> -1
    }
}
