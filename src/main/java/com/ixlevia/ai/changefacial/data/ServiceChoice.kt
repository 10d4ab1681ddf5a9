package com.ixlevia.ai.changefacial.data

import androidx.annotation.StringRes
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore

/**
 * The expressions the facial-expression service can give a portrait: value is the service_choice
 * number the service takes, nameResId the name shown under its preview (-1 shows the constant's
 * name). The previews lie under the setting facial_previews_url, one image a constant.
 */
enum class ServiceChoice(val value: Int, @StringRes val nameResId: Int) {
    BIG_LAUGH(10, R.string.facial_big_laugh),
    POUTING(11, R.string.facial_pouting),
    FEEL_SAD(12, R.string.facial_feel_sad),
    SMILE(13, R.string.facial_smile);

    fun buildPreviewUrl(): String =
        AppCore.getAppContext().getString(R.string.facial_previews_url) + name.lowercase() + ".jpg"
}
