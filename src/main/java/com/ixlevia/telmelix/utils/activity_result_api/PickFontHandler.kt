package com.ixlevia.telmelix.utils.activity_result_api

import android.net.Uri
import androidx.fragment.app.Fragment

class PickFontHandler(
    fragment: Fragment,
    identifier: Int,
    isMultiSelect: Boolean,
    openAsDocument: Boolean,
    callback: (List<Uri>) -> Unit,
) : PickMediaHandler(fragment, identifier, isMultiSelect, openAsDocument, callback ) {

    private val mimeType: String = "*/*"

    override fun getMediaIntentType(): String {
        return mimeType
    }

    override fun getMimeTypes(): Array<String> {
        return PickMediaHandler.fontMimeTypes
    }

    /**
     * Each handler returns its own prefix string here.
     */
    override fun getLauncherKeyPrefix(): String {
        return "PickFontHandler"
    }

    override fun getDefaultMimeType(): String {
        return "*/*"
    }
}
