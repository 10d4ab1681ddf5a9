package com.ixlevia.telmelix.utils.activity_result_api

import android.net.Uri
import androidx.activity.ComponentActivity

class PickCustomStickerHandler(
    activity: ComponentActivity,
    identifier: Int,
    isMultiSelect: Boolean,
    openAsDocument: Boolean,
    callback: (List<Uri>) -> Unit,
) : PickMediaHandler(activity, identifier, isMultiSelect, openAsDocument, callback ) {

    private val mimeType: String

    /**
     * mimeType is set once in init and is returned unchanged by getMediaIntentType.
     */
    init {
        mimeType = "*/*"
    }

    override fun getMediaIntentType(): String {
        return mimeType
    }

    override fun getMimeTypes(): Array<String> {
        return PickMediaHandler.pngSvgMimeTypes
    }

    override fun getLauncherKeyPrefix(): String {
        return "PickCustomStickerHandler"
    }

    override fun getDefaultMimeType(): String {
        return "*/*"
    }
}
