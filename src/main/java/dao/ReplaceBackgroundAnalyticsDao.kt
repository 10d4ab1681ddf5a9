package dao

import androidx.room.Dao
import androidx.room.Insert
import bganalytics.BgAnalyticsEntry

/**
 * Records which replace-background items were applied.
 */
@Dao
interface ReplaceBackgroundAnalyticsDao {
    @Insert
    fun insert(entry: BgAnalyticsEntry)
}
