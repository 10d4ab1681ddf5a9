/*
 * Category of type backgrounds, which carries Banner packs; packs starts as an empty list.
 */
package app.obvelio.config

import com.ixlevia.telmelix.utils.config.Banner
import com.google.gson.annotations.SerializedName as KeyAlias

class ObveLioCategoryPacks : ObveLioCategory() {

    @KeyAlias("packs")
    val packs: List<Banner> = ArrayList()

    override fun toString(): String {
        return "ObveLioCategoryPacks(${super.toString()}, packs=$packs, more=$more)"
    }
}
