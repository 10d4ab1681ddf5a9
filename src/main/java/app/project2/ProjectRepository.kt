package app.project2

import android.net.Uri

import androidx.lifecycle.LiveData

/**
 * Repository abstraction for persisting and querying project entities.
 *
 * Declares the contract for inserting, deleting, clearing, replacing, counting, and observing saved projects.
 */
interface ProjectRepository {
    /**
     * Observes all persisted project entities.
     *
     * @return A live data list of all projects.
     */
    fun getAll(): LiveData<List<Project>?>

    /**
     * Persists a project entity.
     *
     * @param project The project to persist.
     */
    fun insert(project: Project)

    /**
     * Returns the URI of the project with the given name.
     *
     * @param name The project name to look up.
     * @return The URI of the project.
     */
    fun getProjectUri(name: String): Uri?

    /**
     * Deletes the project stored at the given URI.
     *
     * @param uri The project URI to delete.
     * @return The number of rows deleted.
     */
    fun deleteByUri(uri: Uri): Int

    /**
     * Deletes the projects with the given name.
     *
     * @param name The project name to delete.
     * @return The number of rows deleted.
     */
    fun deleteByName(name: String): Int

    /**
     * Returns the total number of persisted project entities.
     *
     * @return The count of stored projects.
     */
    fun count(): Int

    /**
     * Inserts all provided project entities.
     *
     * @param projectList The projects to persist.
     */
    fun insertAll(projectList: List<Project>)

    /**
     * Deletes all provided project entities.
     *
     * @param projectList The projects to remove.
     */
    fun deleteAll(projectList: List<Project>)

    /**
     * Removes all stored projects.
     */
    fun clear(): Int

    /**
     * Clears the stored projects and inserts the given list.
     *
     * @param projectList The replacement project list to persist.
     */
    fun replaceAll(projectList: List<Project>) {
        // Clear runs first so the new list is not wiped; its returned count is ignored here.
        clear()
        // With an empty projectList the store ends up empty, since clear has already run.
        insertAll(projectList)
    }
}
