/*
 * Category of type textures; like the backgrounds category, it carries a list of Banner packs that
 * starts empty.
 */
package app.obvelio.config

import com.ixlevia.telmelix.utils.config.Banner
import com.google.gson.annotations.SerializedName as KeyAlias

class ObveLioCategoryTextures : ObveLioCategory() {

    @KeyAlias("packs")
    val packs: List<Banner> = ArrayList()

    override fun toString(): String {
        return "ObveLioCategoryTextures(${super.toString()}, packs=$packs, more=$more)"
    }
}
