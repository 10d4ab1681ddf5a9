/*
 * Category of type text2image; its only added field is an optional banner URL, which is null when
 * absent.
 */
package app.obvelio.config

import com.google.gson.annotations.SerializedName as KeyAlias

class ObveLioRemoteCategoryText2Image : ObveLioCategory() {

    @KeyAlias("bannerUrl")
    val bannerUrl: String? = null

    override fun toString(): String {
        return "ObveLioRemoteCategoryText2Image(${super.toString()})"
    }
}
