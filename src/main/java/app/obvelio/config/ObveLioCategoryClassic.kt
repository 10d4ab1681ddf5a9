/*
 * Category of type classic; algorithms holds algorithm names as plain strings and starts empty.
 */
package app.obvelio.config

import serialization.KeyAlias

class ObveLioCategoryClassic : ObveLioCategory() {

    @KeyAlias("algorithms")
    val algorithms: List<String> = ArrayList()

    override fun toString(): String {
        return "ObveLioCategoryClassic(${super.toString()},algorithms=$algorithms)"
    }
}
