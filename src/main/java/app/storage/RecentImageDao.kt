package app.storage

import androidx.lifecycle.LiveData

/**
 * DAO for accessing the recently used images.
 */
interface RecentImageDao {

    /**
     * Returns LiveData, so observers get the list again whenever it changes.
     */
    fun getAll(): LiveData<List<RecentImageEntity>>

    fun insert(vararg tags: RecentImageEntity)

    fun deleteAll()

    fun insertAndClear(vararg tags: RecentImageEntity) {
        insert(*tags)
        deleteAll()
    }
}
