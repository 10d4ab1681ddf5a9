package app.storage

import androidx.lifecycle.LiveData

/**
 * DAO for accessing the list of tags.
 */
interface TagDao {

    fun getAll(): LiveData<List<TagEntity>>

    /**
     * Takes only the tag text; no modified time is passed in.
     */
    fun insert(tag: String)

    fun delete(vararg tags: TagEntity)
}
