package app.analytics

import fc.c_2

/**
 * The c_2 keys match the property names, placed on the backing fields.
 */
data class SolteRiaAnalyticsCategoryItemUsage(
	@field:c_2("content") val content: String,
	@field:c_2("usage") val usage: Int,
)
