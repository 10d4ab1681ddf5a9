package com.ixlevia.telmelix.visual.components

import android.app.Activity
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore

/**
 * Asks for the size a result is saved at (settings_resolutions, SAVE_DLG_RESOLUTION_POSITION2
 * checked), with "remember my choice". Once a choice is remembered (REMEMBER_MY_CHOICE2 is "1",
 * until the settings reset it) the dialog is not shown: the listener gets the stored size at once.
 */
class SaveDialog private constructor(private val builder: Builder) {

    interface OnSaveResolutionListener {
        fun onResolutionSelected(position: Int, saveProportion: Boolean)
        fun onCancel()
    }

    class Builder(internal val activity: Activity) {
        internal var listener: OnSaveResolutionListener? = null

        fun setListener(listener: OnSaveResolutionListener): Builder = apply { this.listener = listener }

        fun show() = SaveDialog(this).show()
    }

    fun show() {
        val preferences = AppCore.getPreferences()
        val listener = builder.listener
        if (preferences.getString("REMEMBER_MY_CHOICE2") == "1") {
            listener?.onResolutionSelected(preferences.getInt("SAVE_DLG_RESOLUTION_POSITION2"), false)
            return
        }
        val activity = builder.activity
        val remember = CheckBox(activity).apply { setText(R.string.save_dialog_remember_choice) }
        AlertDialog.Builder(activity)
            .setTitle(R.string.save)
            .setSingleChoiceItems(activity.resources.getStringArray(R.array.settings_resolutions),
                preferences.getInt("SAVE_DLG_RESOLUTION_POSITION2")) { dialog, which ->
                dialog.dismiss()
                listener?.onResolutionSelected(which, remember.isChecked)
            }
            .setView(remember)
            .setOnCancelListener { listener?.onCancel() }
            .show()
    }
}
