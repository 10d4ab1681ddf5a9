package categories

/**
 * Positions of the video effect categories in the config's list.
 */
object CategoryIds {
    /** The category a video effects screen opens on: the config's first. */
    const val INITIAL = 0
}
