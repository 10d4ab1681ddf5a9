package com.ixlevia.telmelix.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Picks several photos through the system content picker: no input, the result the picked photos'
 * URIs in order, empty when the pick was cancelled.
 */
class MultiplePhotosContract : ActivityResultContract<Unit?, List<Uri>>() {
    private val contents = ActivityResultContracts.GetMultipleContents()

    override fun createIntent(context: Context, input: Unit?): Intent = contents.createIntent(context, "image/*")

    override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> = contents.parseResult(resultCode, intent)
}
