/*
 * Immutable record of a text-to-image result: its prompt text, styling, stored image path,
 * dimensions and moderation flag.
 */
package app.aitext

data class Text2ImageEntity(
    val text: String,
    val textStyle: String,
    val textBg: String,
    val imagePath: String,
    val model: String,
    val uid: String,
    val width: Int,
    val height: Int,
    val id: Long = 0,
    val responseId: String,
    val isFlaggedAsInappropriate: Boolean = false
)
