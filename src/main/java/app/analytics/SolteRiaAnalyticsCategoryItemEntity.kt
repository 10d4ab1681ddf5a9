/*
 * Holds one item's content, category type and usage; id defaults to zero.
 */
package app.analytics

data class SolteRiaAnalyticsCategoryItemEntity(
    val id: Int = 0,
    val content: String,
    val categoryType: String,
    val usage: Int,
)
