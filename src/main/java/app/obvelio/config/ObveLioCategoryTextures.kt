/*
 * Category of type textures; like the backgrounds category, it carries a list of Banner packs that
 * starts empty.
 */
package app.obvelio.config

import com.ixlevia.telmelix.utils.config.Banner
import serialization.KeyAlias

class ObveLioCategoryTextures : ObveLioCategory() {

    @KeyAlias("packs")
    val packs: List<Banner> = ArrayList()

    override fun toString(): String {
        return "ObveLioCategoryTextures(${super.toString()}, packs=$packs, more=$more)"
    }
}
