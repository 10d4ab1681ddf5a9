/*
 * Value type for a saved project that sorts by modification time.
 */
package app.project

import android.net.Uri

class Project(
    val uri: Uri?,
    val dateModified: Long,
    val projectName: String,
    val containsVideo: Boolean
) : SortableItem() {
    /**
     * Sorts by dateModified in ascending order, so 1000 comes before 2000. Against any other
     * SortableItem the result is 0. Two projects with equal dateModified also compare as 0,
     * whatever their names.
     */
    override fun compareTo(other: SortableItem): Int {
        if (other is Project) {
            return dateModified.compareTo(other.dateModified)
        }
        return 0
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Project) return false

        if (uri != other.uri) return false
        if (dateModified != other.dateModified) return false
        if (projectName != other.projectName) return false
        if (containsVideo != other.containsVideo) return false

        return true
    }

    override fun hashCode(): Int {
        // A null uri adds 0, and all four fields compared in equals go into the hash, so equal
        // projects hash equally.
        var result = uri?.hashCode() ?: 0
        result = 31 * result + dateModified.hashCode()
        result = 31 * result + projectName.hashCode()
        result = 31 * result + containsVideo.hashCode()
        return result
    }

    override fun toString(): String {
        return "Project(uri=$uri, dateModified=$dateModified, projectName=$projectName, containsVideo=$containsVideo)"
    }
}
