package bganalytics

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One use of a replace-background item (a background, a texture or a preset): what was applied,
 * from which category, and how many times.
 */
@Entity(tableName = "rb_analytics_category_items")
data class BgAnalyticsEntry(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    @ColumnInfo(name = "content")
    val name: String,
    @ColumnInfo(name = "category_type")
    val category: String,
    @ColumnInfo(name = "usage")
    val count: Int,
)
