package com.ixlevia.telmelix.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Picks one photo through the system content picker: no input, the result the picked photo's URI,
 * or null when the pick was cancelled.
 */
class SinglePhotoContract : ActivityResultContract<Unit?, Uri?>() {
    private val content = ActivityResultContracts.GetContent()

    override fun createIntent(context: Context, input: Unit?): Intent = content.createIntent(context, "image/*")

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? = content.parseResult(resultCode, intent)
}
