package listeners

/** Told when a text of the video preview overlay is double-tapped. */
interface TextDoubleClickListener {
    fun onTextDoubleClick()
}
