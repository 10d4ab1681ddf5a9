package app.retouch.model

import com.google.gson.annotations.SerializedName

/** The retouch service's JSON answer: the address of the result image under data. */
data class RetouchResponse(
    @SerializedName("data") val data: Data
) {
    data class Data(
        @SerializedName("image_url") val imageUrl: String
    )
}
