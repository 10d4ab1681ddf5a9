package app.model

/**
 * Glide model for the preview of one preset, named by its preset id. Equal ids give equal models,
 * so the preview cache and Glide's keys find a preview again by the preset alone.
 */
data class PresetUriModel(private val presetId: String) {
    fun presetId(): String = presetId
}
