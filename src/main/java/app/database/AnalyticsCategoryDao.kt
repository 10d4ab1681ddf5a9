package app.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.analytics.SolteRiaAnalyticsCategoryItemEntity
import app.analytics.SolteRiaAnalyticsCategoryItemUsage
import app.analytics.SolteRiaAnalyticsCategoryUsage

/**
 * Usage counts of the replace-background items (backgrounds, textures, presets) by category,
 * kept in rb_analytics_category_items; AnalyticsCategoryDaoImpl runs the queries.
 */
@Dao
interface AnalyticsCategoryDao {
    /**
     * Counts one more use of the entity's content: a stored row gets its usage raised by one, new
     * content is stored as given.
     */
    @Transaction
    fun insert(entity: SolteRiaAnalyticsCategoryItemEntity) {
        val stored = findByContent(entity.content)
        if (stored == null) upsert(entity) else incrementUsage(stored.id)
    }

    @Query("SELECT * FROM rb_analytics_category_items WHERE content = ?")
    fun findByContent(content: String): SolteRiaAnalyticsCategoryItemEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(entity: SolteRiaAnalyticsCategoryItemEntity)

    @Query("SELECT content, usage FROM rb_analytics_category_items WHERE category_type = ? ORDER BY usage DESC LIMIT 25")
    fun findTopByCategoryType(categoryType: String): List<SolteRiaAnalyticsCategoryItemUsage>

    @Query("UPDATE rb_analytics_category_items SET usage = usage + 1 WHERE id = ?")
    fun incrementUsage(id: Int)

    @Query("SELECT category_type AS categoryType, SUM(usage) AS usage FROM rb_analytics_category_items GROUP BY category_type ORDER BY usage DESC")
    fun getCategoryUsageTotals(): List<SolteRiaAnalyticsCategoryUsage>
}
