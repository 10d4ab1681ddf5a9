package app.callbacks

/**
 * A text editor that snapshots its current text state as a history item tagged with [text]
 * (the kind of change, such as "COMMON").
 */
interface TextItemSource<T> {
    fun createTextItem(text: String): T
}
