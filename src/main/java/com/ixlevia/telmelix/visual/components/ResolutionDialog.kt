package com.ixlevia.telmelix.visual.components

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore

/**
 * Picks the size a result is saved at (SAVE_DLG_RESOLUTION_POSITION2 holds the current one). The
 * listener gets the chosen position, with needWarning set for the original size, which may not fit
 * in memory.
 */
class ResolutionDialog private constructor(private val builder: Builder) {

    interface ResolutionListener {
        fun onResolutionChanged(position: Int, needWarning: Boolean)
        fun onCancel()
    }

    class Builder(internal val activity: Activity?) {
        internal var listener: ResolutionListener? = null

        fun setResolutionListener(listener: ResolutionListener): Builder = apply { this.listener = listener }

        fun build(): ResolutionDialog = ResolutionDialog(this)
    }

    fun show() {
        val activity = builder.activity ?: return
        val items = activity.resources.getStringArray(R.array.settings_resolutions)
        AlertDialog.Builder(activity)
            .setSingleChoiceItems(items, AppCore.getPreferences().getInt("SAVE_DLG_RESOLUTION_POSITION2")) { dialog, which ->
                builder.listener?.onResolutionChanged(which, which == items.size - 1)
                dialog.dismiss()
            }
            .setOnCancelListener { builder.listener?.onCancel() }
            .show()
    }
}
