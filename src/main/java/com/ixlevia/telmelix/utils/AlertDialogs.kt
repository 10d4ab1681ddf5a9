/*
 * Builds two dialogs: a save-error message and a width/height entry form. showSaveError shows an
 * out-of-space message when an IOException's text mentions ENOSPC or "No space left", and
 * otherwise a generic message with a support button that reports the exception text. showSizeAlert
 * focuses the width field and opens the keyboard. On OK it waits until the soft keyboard is gone
 * before passing the parsed sizes to the callback, with blank fields filled by the minimums.
 */
package com.ixlevia.telmelix.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.r3.MessageDialog
import java.io.IOException

object AlertDialogs {
    interface SizeDialogCallback {
        fun onSizeSet(width: Int, height: Int)
        fun onCancel()
    }

    /**
     * Does nothing if the input method service is unavailable; focus is cleared before the window
     * token is used to hide the keyboard.
     */
    private fun hideKeyboard(context: Context, text: EditText) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.let { inputManager ->
            text.clearFocus()
            inputManager.hideSoftInputFromWindow(text.windowToken, 0)
        }
    }

    @JvmStatic
    fun showSaveError(activity: Activity, ex: Throwable) {
        // May be null, in which case the reported text starts with "null" before the extra info.
        val message = ex.message

        val messageRes =
            if (ex is IOException && (message?.contains("ENOSPC") == true || message?.contains("No space left") == true))
                R.string.not_enough_space_to_save_file
            else
                R.string.message_save_error

        // Showing the dialog through runOnUiThread lets callers on any thread use this method.
        activity.runOnUiThread {
            val builder = MessageDialog.newBuilder()
            builder.setTitle(R.string.title_save_error)
            builder.setMessage(messageRes)
            builder.setCloseButton(R.string.close)

            // Only the generic error offers a support button; the out-of-space case shows just
            // Close.
            if (messageRes == R.string.message_save_error) {
                builder.setSupportButton(R.string.support)
                val dialog = builder.build()
                dialog.setSupportListener(object : MessageDialog.DialogButtonListener() {
                    override fun onAction() {
                        // The extra info is gathered when the button is tapped, not when the
                        // dialog opens.
                        val extra = FileIOTools.getExtraInfo(activity)
                        ErrorReporter.report(activity, message + extra)
                    }
                })

                dialog.show(activity)
            } else {
                builder.build().show(activity)
            }
        }
    }

    @JvmStatic
    fun showSizeAlert(activity: FragmentActivity, width: Int, height: Int, minWidth: Int, minHeight: Int,
                       maxSize: Int, titleRes: Int, showRange: Boolean, callback: SizeDialogCallback) {

        val dialogView = View.inflate(activity, R.layout.resize_acticity_alert, null)

        val editWidth = dialogView.findViewById<EditText>(R.id.editWidth)
        val editHeight = dialogView.findViewById<EditText>(R.id.editHeight)
        editWidth.setText(width.toString())
        editHeight.setText(height.toString())

        val alert = AlertDialog.Builder(activity)
        alert.setTitle(activity.resources.getString(titleRes))

        if (showRange) {
            // The range uses minWidth and maxSize only; for example 16 and 4096 give "…: 16 -
            // 4096".
            alert.setMessage("${activity.resources.getString(R.string.size_range)}: $minWidth - $maxSize")
        }

        showKeyboard(activity, editWidth)

        alert.setView(dialogView)
        alert.setNegativeButton(R.string.cancel) { dialog, _ ->
            hideKeyboard(activity, editWidth)
            callback.onCancel()
            dialog.dismiss()
        }

        alert.setPositiveButton(R.string.ok) { _, _ ->
            val contentView = activity.findViewById<View>(android.R.id.content)

            val r = Rect()
            // 128 dp in pixels; at density 2.0 this is 256 px. A gap smaller than this between the
            // root height and the visible frame is treated as no keyboard.
            val threshold = 128 * activity.resources.displayMetrics.density
            contentView.getWindowVisibleDisplayFrame(r)


            val applySize = {
                if (editWidth.text.toString().isEmpty()) {
                    editWidth.setText(minWidth.toString())
                }
                if (editHeight.text.toString().isEmpty()) {
                    editHeight.setText(minHeight.toString())
                }
                callback.onSizeSet(editWidth.text.toString().toInt(), editHeight.text.toString().toInt())
            }

            // The size is applied only once the soft keyboard is hidden
            if (contentView.rootView.height - r.height() < threshold) {
                // The keyboard is already hidden, so the size is applied on the next main-loop
                // message instead of inside the click handler.
                contentView.post {
                    applySize.invoke()
                }
            } else {

                // Each layout pass re-measures the visible frame. Once the gap falls below the
                // threshold, the size is applied once and the listener removes itself, so later
                // layouts do not apply it again.
                contentView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int,
                                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        contentView.getWindowVisibleDisplayFrame(r)
                        val heightDiff = contentView.rootView.height - r.height()
                        if (heightDiff < threshold) {
                            applySize.invoke()
                            contentView.removeOnLayoutChangeListener(this)
                        }
                    }
                })
                // The listener is attached before hiding, so the layout change caused by hiding
                // the keyboard is seen.
                hideKeyboard(activity, editWidth)
            }
        }
        alert.show()
    }

    private fun showKeyboard(context: Context, text: EditText) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.let { inputManager ->
            text.requestFocus()
            // Runs 100 ms after focus is requested; it moves the cursor to the end of the
            // prefilled number and then forces the keyboard open.
            text.postDelayed({
                text.setSelection(text.text.toString().length)
                inputManager.showSoftInput(text, InputMethodManager.SHOW_FORCED)
            }, 100)
        }

    }
}
