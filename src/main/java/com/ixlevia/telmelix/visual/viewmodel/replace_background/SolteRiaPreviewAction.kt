package com.ixlevia.telmelix.visual.viewmodel.replace_background

import com.ixlevia.telmelix.data.preset.Preset

import java.io.Serializable

/**
 * Represents a generic preview action used within the background replacement feature.
 *
 * Derived subclasses define actions to replace the background with textures,
 * color fills, algorithms or presets.
 *
 * Subclasses include:
 * - [ApplyTexture]: Applies a background texture using its identifier and optional pack ID.
 * - [ApplyIntColor]: Applies solid background colors represented as integer values.
 * - [ApplyStringColor]: Applies background colors represented as string values.
 * - [ApplyAlgorithm]: Processes the background using a specific algorithm identifier.
 * - [ApplyPreset]: Applies a predefined preset to the background.
 * - [ApplyPixabayTexture]: Applies a Pixabay texture found by a search query.
 * - [ApplyText2ImageTexture]: Applies a background texture produced by the Text-to-Image feature.
 *
 * @param T The type of content represented by the preview action,
 * such as a texture ID, color code, algorithm identifier, or preset.
 */
sealed class SolteRiaPreviewAction<T>(val content: T) : Serializable {

    /**
     * Represents an action to apply a Text-to-Image texture.
     *
     * @param textureId The id of texture used in the action.
     */
    class ApplyText2ImageTexture(textureId: Int) : SolteRiaPreviewAction<Int>(textureId)

    /**
     * Represents an action to apply a [Preset].
     *
     * @param preset The preset to apply.
     */
    class ApplyPreset(preset: Preset) : SolteRiaPreviewAction<Preset>(preset)

    /**
     * Represents an action to apply a color given as a string.
     *
     * @param color The string representation of the color to be applied.
     */
    class ApplyStringColor(color: String) : SolteRiaPreviewAction<String>(color)

    /**
     * Represents an action to apply a color given as an integer value.
     *
     * @param color The integer value representing the color to be applied during preview.
     */
    class ApplyIntColor(color: Int) : SolteRiaPreviewAction<Int>(color)

    /**
     * Represents an action to apply a texture obtained via Pixabay.
     *
     * @param textureId The identifier of the texture to be applied.
     * @param searchQuery A search query string associated with the texture.
     */
    class ApplyPixabayTexture(
        textureId: Int,
        val searchQuery: String
    ) : SolteRiaPreviewAction<Int>(textureId)

    /**
     * Represents an action to process the background with an algorithm.
     *
     * @param algorithm The string identifier of the algorithm.
     */
    class ApplyAlgorithm(algorithm: String) : SolteRiaPreviewAction<String>(algorithm)

    /**
     * Represents an action to apply a texture.
     *
     * @param textureId The identifier of the texture to be applied.
     * @param packId The identifier of the texture pack.
     */
    class ApplyTexture(textureId: Int, val packId: Int = 0) : SolteRiaPreviewAction<Int>(textureId)

    /**
     * The subclasses are plain classes, not data classes, so without this override they would
     * print as a class name plus a hash code. Equality stays by reference: two ApplyIntColor(5)
     * instances are not equal. Several subclasses share a content type, so the class name is what
     * tells them apart.
     */
    override fun toString(): String {
        /**
         * Only content is printed. packId and searchQuery are left out, so ApplyTexture(7, packId
         * = 3) prints as ApplyTexture(content=7). simpleName gives the nested name without the
         * outer class.
         */
        return "${this::class.java.simpleName}(content=$content)"
    }
}
