package com.ixlevia.pixabay

/**
 * Contains callbacks to which observer can subscribe for receiving events from Pixabay gallery.
 */
interface PxbListener {
    /** Receives new event from gallery. */
    fun onEvent(event: PxbEvent)

    fun onSearchCleared()

    /**
     * Takes no arguments; a PxbEvent can carry the Throwable when details are needed.
     */
    fun onError()

    /** Called on select image to receive image url.
     *
     * @param query - user search query
     * @param image - item on image was clicked
     */
    fun onImageSelected(query: String, image: ImageItem)
}
