/*
 * Base for replace-background config categories: the JSON type key picks the subclass, and keys
 * that are absent leave the defaults shown here.
 */
package app.obvelio.config

import com.google.gson.annotations.SerializedName as KeyAlias

sealed class ObveLioCategory {

    @KeyAlias("type")
    private var type = ""

    @KeyAlias("title")
    val title: String? = null

    @KeyAlias("titleIdName")
    val titleIdName: String? = null

    @KeyAlias("more")
    val more: Boolean = false

    override fun toString(): String {
        return "type='$type', title=$title, titleIdName=$titleIdName"
    }
}
