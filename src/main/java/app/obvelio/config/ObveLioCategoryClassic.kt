/*
 * Category of type classic; algorithms holds algorithm names as plain strings and starts empty.
 */
package app.obvelio.config

import com.google.gson.annotations.SerializedName as KeyAlias

class ObveLioCategoryClassic : ObveLioCategory() {

    @KeyAlias("algorithms")
    val algorithms: List<String> = ArrayList()

    override fun toString(): String {
        return "ObveLioCategoryClassic(${super.toString()},algorithms=$algorithms)"
    }
}
