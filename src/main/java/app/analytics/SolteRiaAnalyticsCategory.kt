package app.analytics

import fc.c_2

/**
 * Not a data class and all fields are private, so it has no generated equals, copy or accessors.
 */
class SolteRiaAnalyticsCategory(
	@field:c_2("categoryType") private val categoryType: String,
	@field:c_2("usage") private val usage: Int,
	@field:c_2("items") private val items: List<SolteRiaAnalyticsCategoryItemUsage>,
)
