/*
 * Gson-mapped category summary holding its type, total usage and per-item usage list, all kept
 * private.
 */
package app.analytics

import com.google.gson.annotations.SerializedName

class SolteRiaAnalyticsCategory(
	@field:SerializedName("categoryType") private val categoryType: String,
	@field:SerializedName("usage") private val usage: Int,
	@field:SerializedName("items") private val items: List<SolteRiaAnalyticsCategoryItemUsage>,
)
