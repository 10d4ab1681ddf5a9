package app.analytics

import com.google.gson.annotations.SerializedName

/**
 * The serialized names match the property names, placed on the backing fields.
 */
data class SolteRiaAnalyticsCategoryItemUsage(
	@field:SerializedName("content") val content: String,
	@field:SerializedName("usage") val usage: Int,
)
