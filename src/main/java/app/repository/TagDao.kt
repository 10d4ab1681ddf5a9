/*
 * Room DAO for the prompts table. Inserts replace any conflicting row, tag lookups return
 * observable LiveData, and a text lookup returns one matching row or null directly.
 */
package app.repository

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.aitext.PromptEntity

@Dao
interface TagDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: PromptEntity)

    @Query("SELECT * FROM prompts WHERE selectedTag = :tag")
    fun getByTag(tag: String): LiveData<List<PromptEntity>>

    @Query("SELECT * FROM prompts WHERE value = :text")
    fun findByText(text: String): PromptEntity?
}
