package dto

import com.google.gson.annotations.SerializedName

/**
 * The image service's error answer; its text becomes the failure's message.
 */
data class ErrorResponse(
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("message")
    val message: String?
)
