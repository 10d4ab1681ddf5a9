/*
 * Category of type presets, whose presets list holds plain strings and starts empty.
 */
package app.obvelio.config

import com.google.gson.annotations.SerializedName as KeyAlias

class ObveLioCategoryPresets : ObveLioCategory() {

    @KeyAlias("presets")
    val presets: List<String> = ArrayList()

    override fun toString(): String {
        return "ObveLioCategoryPresets(${super.toString()}, presets=$presets, more=$more)"
    }
}
