/*
 * Handles the button listener for the generic resize error dialog: its positive button asks the
 * application to flush its operations for the activity.
 */
package com.ixlevia.telmelix.utils

import android.app.Activity
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment

class StorageErrorCallback(private val activity: Activity) : SimpleDialogFragment.ButtonListener() {
    override fun onPositiveClick() {
        PSApplication.getInstance().flushOperations(activity)
    }
}
