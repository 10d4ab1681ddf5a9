package app.project2

import android.net.Uri

/**
 * Data model representing a saved project.
 *
 * Carries the project URI, optional preview URI, name, last-modified timestamp, and a video-presence flag.
 */
class Project(
    val projectUri: Uri,
    val previewUri: Uri?,
    val name: String,
    val dateModified: Long,
    val containsVideo: Boolean,
)
