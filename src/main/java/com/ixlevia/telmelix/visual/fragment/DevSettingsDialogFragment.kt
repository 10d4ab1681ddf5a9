/*
 * Shows a dialog with two checkboxes tied to stored boolean preferences. Each box is first set
 * from its preference key, and its listener then writes every toggle back straight away through
 * the companion functions. Turning developer mode on or off also resets the stored packs and
 * templates check markers and starts both loads again. The dialog has only a cancel button, and
 * changes already take effect on each toggle.
 */
package com.ixlevia.telmelix.visual.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.DialogFragment
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore

class DevSettingsDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view: View = View.inflate(context, R.layout.developers_dialog, null)
        val developerModeCheckBox = view.findViewById<AppCompatCheckBox>(R.id.developer_mode_checkbox)
        developerModeCheckBox.isChecked = AppCore.getPreferences().getBoolean("DEVELOPERS_MODE")
        // The listener is attached after isChecked is set, so the initial value does not write
        // preferences or start reloads.
        developerModeCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onDeveloperModeChanged(
                buttonView,
                isChecked
            )
        }

        val allowScreenshotsCheckBox = view.findViewById<AppCompatCheckBox>(R.id.allow_screenshots_checkbox)
        allowScreenshotsCheckBox.isChecked = AppCore.getPreferences().getBooleanWithDefault("ALLOW_SCREENSHOTS", false)
        allowScreenshotsCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onScreenshotsChanged(
                buttonView,
                isChecked
            )
        }

        // Cancel only dismisses; changes were already saved in the listeners, so it does not undo
        // them.
        return AlertDialog.Builder(requireContext())
            .setTitle("Dev Settings")
            .setView(view)
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        fun newInstance(): DevSettingsDialogFragment = DevSettingsDialogFragment()

        // Clears the cached config state so both configs are loaded again
        private fun onDeveloperModeChanged(buttonView: CompoundButton, checked: Boolean) {
            // The flag is written first, and each reset marker is written before its load or
            // request call runs.
            AppCore.getPreferences().putBoolean("DEVELOPERS_MODE", checked)
            AppCore.getPreferences().putString("PACKS_CONFIG_HASH", "")
            AppCore.getPreferences().putString("LAST_TIME_CHECK_PACKS_CONFIG", "0")
            AppCore.getPacksConfig().load(null)
            AppCore.getPreferences().putString("LAST_TIME_CHECK_CONFIG3", "0")
            AppCore.getTemplates().request(null)
        }

        private fun onScreenshotsChanged(buttonView: CompoundButton, checked: Boolean) {
            // Only stores the flag; nothing here applies it to any window.
            AppCore.getPreferences().putBoolean("ALLOW_SCREENSHOTS", checked)
        }
    }
}
