/*
 * Holds a style's display name, banner URL and engine; toString prints all three labelled
 * ModelDto.
 */
package app.text2image.items

import com.ixlevia.text2image.data.remote.SDEngine

data class StyleModel(
    val name: String,
    val bannerUrl: String,
    val engine: SDEngine
) {
    override fun toString(): String =
        "ModelDto(name=$name, bannerUrl=$bannerUrl, engine=$engine)"
}
