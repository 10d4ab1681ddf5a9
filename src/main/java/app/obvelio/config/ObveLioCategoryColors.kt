/*
 * Category of type colors, which holds color values as strings in config order; the list starts
 * empty.
 */
package app.obvelio.config

import com.google.gson.annotations.SerializedName as KeyAlias

class ObveLioCategoryColors : ObveLioCategory() {

    @KeyAlias("colors")
    val colors: List<String> = ArrayList()

    override fun toString(): String {
        return "ObveLioCategoryColors(${super.toString()}, colors=$colors, more=$more)"
    }
}
