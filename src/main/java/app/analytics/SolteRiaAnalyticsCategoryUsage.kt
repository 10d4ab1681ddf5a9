package app.analytics

/**
 * Unlike its sibling classes, these fields carry no c_2 keys.
 */
data class SolteRiaAnalyticsCategoryUsage(
	val categoryType: String,
	val usage: Int,
)
