package app.aitext

/**
 * One row of the recent_text table: a prompt as typed, its translation, and the tag that says
 * where it was used ("image", "sticker", "negative"). The text is the primary key, so saving the
 * same text again replaces the row.
 */
data class PromptEntity(
    val text: String,
    val translatedText: String,
    val tag: String
)
