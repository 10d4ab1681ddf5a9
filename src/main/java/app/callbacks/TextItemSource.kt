package app.callbacks

/** A text view that wraps its current text state into a history item under the given tag. */
interface TextItemSource<T> {
    fun createTextItem(text: String): T
}
