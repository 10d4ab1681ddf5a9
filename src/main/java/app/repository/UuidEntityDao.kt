/*
 * Room DAO for the text2sticker table. Inserting replaces a conflicting row, getAll emits every
 * row as LiveData, deleteAll empties the table, and getByUuid returns the matching row or null.
 */
package app.repository

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.aitext.Text2StickerEntity

@Dao
interface UuidEntityDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: Text2StickerEntity)

    @Query("SELECT * FROM text2sticker")
    fun getAll(): LiveData<List<Text2StickerEntity>>

    @Query("DELETE FROM text2sticker")
    suspend fun deleteAll()

    @Query("SELECT * FROM text2sticker WHERE uuid = :uuid")
    fun getByUuid(uuid: String): Text2StickerEntity?
}
