/*
 * Enumerates recommendation kinds, each carrying a fixed lowercase snake_case identifier in value,
 * and is Serializable for Java serialization.
 */
package com.ixlevia.telmelix.visual.viewmodel

import java.io.Serializable

enum class Recommendation(val value: String) : Serializable {
    NONE("none"),
    EXPRESS_CREATIVITY("express_creativity"),
    IMPROVE_PHOTO("improve_photo"),
    AI_INSTRUMENTS("ai_instruments"),
    COLLAGE("collage"),
    BELNEBEX("belnebex"),
    ART_COLLAGE("art_collage"),
    CROP("crop"),
    TEXT("text"),
    TRANSFORM("transform")
}
