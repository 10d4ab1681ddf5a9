package com.ixlevia.telmelix.utils.activity_result_api

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment

class ImagePickRequest : PickMediaHandler {
    private val mimeType: String = "image/*"

    constructor(
        activity: ComponentActivity,
        identifier: Int,
        isMultiSelect: Boolean = false,
        openAsDocument: Boolean = false,
        callback: (List<Uri>) -> Unit
    ) : super(activity, identifier, isMultiSelect, openAsDocument, callback)

    constructor(
        fragment: Fragment,
        identifier: Int,
        isMultiSelect: Boolean = false,
        openAsDocument: Boolean = false,
        callback: (List<Uri>) -> Unit
    ) : super(fragment, identifier, isMultiSelect, openAsDocument, callback)

    /**
     * One picture: the callback gets the first URI picked, and nothing when the pick was cancelled.
     */
    constructor(
        activity: ComponentActivity,
        identifier: Int,
        callback: (Uri) -> Unit
    ) : super(activity, identifier, false, false, { uris -> uris.firstOrNull()?.let(callback) })

    override fun getMediaIntentType(): String {
        return mimeType
    }

    override fun getMimeTypes(): Array<String> {
        return PickMediaHandler.imageMimeTypes
    }

    /**
     * The prefix is PickPictureHandler, not the class name.
     */
    override fun getLauncherKeyPrefix(): String {
        return "PickPictureHandler"
    }

    override fun getDefaultMimeType(): String {
        return "image/*"
    }
}
