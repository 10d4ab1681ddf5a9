package translation

import com.google.gson.annotations.SerializedName

/**
 * The translation service's answer: data.translations, each with its translated text.
 */
data class TranslateResponse(
    @SerializedName("data")
    val data: Data
) {
    data class Data(
        @SerializedName("translations")
        val translations: List<Translation>
    )

    data class Translation(
        @SerializedName("translatedText")
        val translatedText: String
    )
}
