/*
 * Text-to-sticker result record; unlike the image record, it has no background or size.
 */
package app.aitext

data class Text2StickerEntity(
    val text: String,
    val textStyle: String,
    val imagePath: String,
    val model: String,
    val uid: String,
    val id: Long = 0,
    val responseId: String,
    val isFlaggedAsInappropriate: Boolean = false
)
