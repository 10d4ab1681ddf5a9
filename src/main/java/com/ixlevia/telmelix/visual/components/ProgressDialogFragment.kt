package com.ixlevia.telmelix.visual.components

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Blocking progress dialog shown while a task runs: a spinner and, once a value is set, the
 * percentage done. Showing it twice, or after the host has saved its state, does nothing.
 */
open class ProgressDialogFragment : DialogFragment() {

    private var cancelListener: (() -> Unit)? = null
    private var backPressedListener: (() -> Unit)? = null
    private var progressText: TextView? = null

    /** Percentage done, 0..100; negative while unknown. */
    var progress: Int = -1
        set(value) {
            field = value
            updateProgressText()
        }

    /** Shown and not yet attached: the add is still pending in the fragment manager. */
    private var showPending = false

    val isShowing: Boolean
        get() = (isAdded || showPending) && !isRemoving

    /** Called when the user cancels the dialog (back or outside touch while cancelable). */
    fun setOnCancelListener(listener: () -> Unit) {
        cancelListener = listener
    }

    /** Called on back while the dialog is not cancelable. */
    fun setOnBackPressedListener(listener: () -> Unit) {
        backPressedListener = listener
    }

    fun show(activity: FragmentActivity?) {
        if (activity == null || activity.isFinishing) return
        showIn(activity.supportFragmentManager)
    }

    fun show(fragment: Fragment) {
        if (!fragment.isAdded) return
        showIn(fragment.childFragmentManager)
    }

    fun showIn(activity: FragmentActivity?) = show(activity)

    fun showIn(fragment: Fragment) = show(fragment)

    private fun showIn(manager: FragmentManager) {
        if (isShowing || manager.isStateSaved) return
        showPending = true
        show(manager, TAG)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        showPending = false
    }

    override fun dismiss() {
        if (isAdded || showPending) dismissAllowingStateLoss()
        showPending = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val density = context.resources.displayMetrics.density
        val padding = (24 * density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context).apply { isIndeterminate = true })
        }
        progressText = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            content.addView(this)
        }
        updateProgressText()
        return Dialog(context).apply {
            setContentView(content)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCanceledOnTouchOutside(false)
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && !isCancelable) {
                    backPressedListener?.invoke()
                    backPressedListener != null
                } else false
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelListener?.invoke()
    }

    override fun onDestroyView() {
        progressText = null
        super.onDestroyView()
    }

    private fun updateProgressText() {
        progressText?.text = if (progress >= 0) "$progress%" else ""
    }

    companion object {
        const val TAG = "ProgressDialogFragment"
    }
}
