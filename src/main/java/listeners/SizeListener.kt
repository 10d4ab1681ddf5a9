package listeners

/** Told how far a panel pushes the editor's content, horizontally and vertically, in pixels. */
interface SizeListener {
    fun setOffsets(x: Int, y: Int)
}
