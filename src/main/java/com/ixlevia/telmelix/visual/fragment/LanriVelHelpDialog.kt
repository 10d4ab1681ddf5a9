/*
 * Shows a help dialog whose buttons switch off the SHOW_OBJECT_REMOVAL_HELP preference and close
 * it; show adds it to the activity, onCreate picks the style and onViewCreated wires the buttons.
 */
package com.ixlevia.telmelix.visual.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import app.binding.MessageDialogBinding as DialogLanriVelHelpBinding
import by.kirich1409.viewbindingdelegate.viewBinding

class LanriVelHelpDialog: DialogFragment(R.layout.dialog_object_removal_help) {
    private val binding by viewBinding(DialogLanriVelHelpBinding::bind)

    /**
     * Either button stores false under SHOW_OBJECT_REMOVAL_HELP, then dismisses.
     */
    private fun setupClickListeners() {
        val listener = View.OnClickListener {
            with(AppCore.getPreferences()) {
                putBoolean("SHOW_OBJECT_REMOVAL_HELP", false)
            }
            // Allowing state loss avoids an exception when the click lands after the activity has
            // saved its state.
            dismissAllowingStateLoss()
        }
        binding.closeButton.setOnClickListener(listener)
        binding.button.setOnClickListener(listener)
    }

    /**
     * Any failure, such as a host that is not an AppCompatActivity, is swallowed and the dialog
     * stays hidden; returns this either way.
     */
    fun show(activity: Activity): LanriVelHelpDialog {
        try {
            val fm: FragmentManager = (activity as AppCompatActivity).supportFragmentManager
            val ft: FragmentTransaction = fm.beginTransaction()
            ft.add(this, ft.javaClass.simpleName)
            ft.commitAllowingStateLoss()
        } catch (_: Exception) {
        }
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val themeId = AppCore.getThemeId()
        // Any theme other than PSTheme_Light falls back to the dark dialog style.
        if (themeId == R.style.PSTheme_Light) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Light)
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Dark)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
    }
}
