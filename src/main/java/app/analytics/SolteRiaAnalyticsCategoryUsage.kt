package app.analytics

/**
 * Unlike its sibling classes, these fields carry no @SerializedName keys.
 */
data class SolteRiaAnalyticsCategoryUsage(
	val categoryType: String,
	val usage: Int,
)
