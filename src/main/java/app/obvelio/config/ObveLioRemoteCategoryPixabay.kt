/*
 * Category of type pixabay, which carries TagSource entries, each a name with an optional
 * description.
 */
package app.obvelio.config

import com.google.gson.annotations.SerializedName as KeyAlias

class ObveLioRemoteCategoryPixabay : ObveLioCategory() {

    @KeyAlias("tags")
    val tags: List<TagSource> = ArrayList()

    override fun toString(): String {
        return "ObveLioRemoteCategoryPixabay(${super.toString()}, tags=$tags)"
    }
}
