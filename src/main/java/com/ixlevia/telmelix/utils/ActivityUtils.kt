/*
 * Shows the image-resize dialogs and their error and rating dialogs, and turns what the user types
 * into a final pixel size. showResizeDialog builds a dialog with two number fields and a tab bar
 * for pixels or proportions. It shares three mutable holders with the tab listener and the OK
 * handler: a changed flag and the last pixel width and height. On OK, onPositiveClicked waits
 * until the soft keyboard is hidden, either through a posted runnable or a KeyboardStateCallback.
 * applyResize then reads the fields and reports the size through CropDialogListener.
 */
package com.ixlevia.telmelix.utils

import android.app.Activity
import android.graphics.Rect
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.ContextThemeWrapper
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.material.tabs.TabLayout
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.visual.UpdateAppDialog
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.max

object ActivityUtils {

    // Callbacks for the size dialog
    interface CropDialogListener {
        /**
         * Receives the final width and height in pixels, which applyResize computes from the
         * fields or from the stored values.
         */
        fun applySize(width: Int, height: Int)
        /**
         * Called from the dialog's Cancel button, just before the dialog is dismissed.
         */
        fun onCancel()
    }

    /**
     * Chooses the out-of-space message only for an IOException whose message contains one of the
     * two storage markers; any other throwable gets the generic resize error. The dialog is posted
     * to the UI thread, so this can be called from a worker thread.
     */
    @JvmStatic
    fun showResizeError(activity: Activity, ex: Throwable) {
        val hasStorageErrors = (ex is IOException) && (ex.message?.contains("ENOSPC") ?: false || ex.message?.contains("No space left") ?: false)
        val messageId = if (hasStorageErrors) R.string.no_free_space else R.string.resize_image_error
        activity.runOnUiThread { showErrorDialog(messageId, activity) }
    }

    /**
     * Shows a simple error dialog with a Close button.
     */
    private fun showErrorDialog(errorMessage: Int, activity: Activity) {
        val builder =
            SimpleDialogFragment.newBuilder()
                .setTitleId(R.string.error)
                .setMessageId(errorMessage)
                .setNegativeTextId(R.string.close)
        // Only the generic resize error gets a second button, and StorageErrorCallback handles
        // that button. The out-of-space dialog only offers Close.
        if (errorMessage == R.string.resize_image_error) {
            builder
                .setPositiveTextId(R.string.flush)
                .build()
                .setButtonListener(StorageErrorCallback(activity))
                .show(activity)
        } else {
            builder.build().show(activity)
        }
    }

    /**
     * The fields start at initWidth and initHeight in pixel mode. Tab position 0 is pixels; any
     * other tab is proportions, where the fields hold a ratio. minLeastSide and maxLeastSide clamp
     * the sizes computed on tab switches. maxTargetWidth by maxTargetHeight is the box that a
     * proportion is scaled to fit. leastSide and halveLeastSide only affect the title.
     */
    @JvmStatic
    fun showResizeDialog(
        activity: FragmentActivity, initWidth: Int, initHeight: Int,
        minLeastSide: Int, maxLeastSide: Int, maxTargetWidth: Int,
        maxTargetHeight: Int, leastSide: Int, titleId: Int,
        halveLeastSide: Boolean, onSizeAppliedCallback: CropDialogListener
    ) {

        val contentView = View.inflate(activity, R.layout.view_dialog_change_size, null)
        val titleView = contentView.findViewById<TextView>(R.id.title_text)
        titleView?.setText(titleId)
        val widthView = contentView.findViewById<EditText>(R.id.width)
        val heightView = contentView.findViewById<EditText>(R.id.height)
        val tabs = contentView.findViewById<TabLayout>(R.id.tabs)

        val widthLabel = contentView.findViewById<TextView>(R.id.width_label)
        val heightLabel = contentView.findViewById<TextView>(R.id.height_label)

        // Created before the dialog is shown so that the OK handler can later wait on it for the
        // keyboard to close.
        val softKeyboardStateWatcher = SoftKeyboardWatcher(activity)
        // Ref holders let the anonymous listeners and applyResize share and update the same flag
        // and pixel values. They stay in sync only because every closure gets these same
        // instances.
        val valueChanged = Ref.BooleanRef()
        val w = Ref.IntRef()
        w.element = initWidth
        val h = Ref.IntRef()
        h.element = initHeight
        // Pixel fields accept at most 4 characters. Ratio fields accept 7, enough for values such
        // as "1.78".
        val filtersPixelsInput = arrayOf<InputFilter>(InputFilter.LengthFilter(4))
        val filtersProportionsInput = arrayOf<InputFilter>(InputFilter.LengthFilter(7))
        // The width is set before its watcher is attached, so this initial text does not mark the
        // values as changed.
        widthView.setText(initWidth.toString())
        widthView.setSelection(initWidth.toString().length)
        widthView.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                valueChanged.element = true
            }
        })
        heightView.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                valueChanged.element = true
            }
        })
        // The US symbols always give a '.' separator, so toFloat can parse the text back. For
        // example, 16/9 is formatted as "1.78".
        val df = DecimalFormat("#.0#", DecimalFormatSymbols(Locale.US))
        val onTabSelectedListener: TabLayout.OnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // switched to pixels
                if (tab?.position == 0) {
                    widthLabel.visibility = View.VISIBLE
                    heightLabel.visibility = View.VISIBLE
                    widthView.inputType = InputType.TYPE_CLASS_NUMBER
                    heightView.inputType = InputType.TYPE_CLASS_NUMBER
                    // The pixels are recomputed from the ratio only if the ratio fields were
                    // edited. Otherwise the w and h kept from the last switch to proportions are
                    // shown again.
                    if (valueChanged.element) {
                        // An empty field counts as 1, so an empty pair gives a ratio of 1.
                        val widthValue: Float = if (widthView.text.isEmpty()) 1f else widthView.text.toString().toFloatOrNull() ?: 1f
                        val heightValue: Float = if (heightView.text.isEmpty()) 1f else heightView.text.toString().toFloatOrNull() ?: 1f
                        val aspectRatio: Float = widthValue / heightValue
                        // Fits the ratio into the target box. With a 2000x1000 box, the threshold
                        // is 2.0. A ratio of 3:1 gives a width of 2000 and a height of
                        // max(maxLeastSide, 666). A ratio of 1:1 gives a width of
                        // max(minLeastSide, 1000) and a height of 1000.
                        if (aspectRatio > maxTargetWidth.toFloat() / maxTargetHeight) {
                            w.element = maxTargetWidth
                            h.element = max(
                                maxLeastSide,
                                (maxTargetWidth * (heightValue / widthValue)).toInt()
                            )
                        } else {
                            w.element = max(minLeastSide, (maxTargetHeight * aspectRatio).toInt())
                            h.element = maxTargetHeight
                        }
                    }
                    // setText fires both watchers, so the changed flag is true after any switch
                    // back to pixels.
                    widthView.setText(w.element.toString())
                    heightView.setText(h.element.toString())
                    widthView.filters = filtersPixelsInput
                    heightView.filters = filtersPixelsInput
                } else {
                    // Stores the current pixels before the fields are rewritten as a ratio. An
                    // empty field falls back to the target box side, and each value is raised to
                    // at least its least-side bound.
                    w.element = max(minLeastSide, if (widthView.text.isEmpty()) maxTargetWidth else widthView.text.toString().toInt())
                    h.element = max(maxLeastSide, if (heightView.text.isEmpty()) maxTargetHeight else heightView.text.toString().toInt())
                    widthLabel.visibility = View.GONE
                    heightLabel.visibility = View.GONE
                    widthView.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
                    heightView.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
                    widthView.filters = filtersProportionsInput
                    heightView.filters = filtersProportionsInput
                    // The shorter side becomes 1.0. For example, 1600x900 shows width "1.78" and
                    // height "1.0", and 900x1600 shows width "1.0" and height "1.78".
                    if (w.element > h.element) {
                        heightView.setText("1.0")
                        widthView.setText(df.format(w.element.toFloat() / h.element))
                    } else {
                        heightView.setText(df.format(h.element.toFloat() / w.element))
                        widthView.setText("1.0")
                    }
                    // The flag must be reset after the setText calls above, because those calls
                    // fire the watchers. Without the reset, the ratio would always look
                    // user-edited.
                    valueChanged.element = false
                }
                widthView.requestFocus()
                widthView.setSelection(widthView.text.length)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        }
        tabs.addOnTabSelectedListener(onTabSelectedListener)
        // The height watcher is already attached, so this call sets the changed flag to true
        // before the user types anything.
        heightView.setText(initHeight.toString())
        // Matches the dialog style to the app's light or dark theme.
        val dialogTheme =
            if (AppCore.getThemeId() == R.style.PSTheme_Light) R.style.Dialog_Base_Light
            else R.style.Dialog_Base_Dark
        val builder = AlertDialog.Builder(ContextThemeWrapper(activity, dialogTheme))
        // The title shows the range from minLeastSide to leastSide, built from the save string.
        if (halveLeastSide) {
            builder.setTitle(activity.resources.getString(R.string.save) + ": " + minLeastSide + " - " + leastSide)
        }
        builder.setView(contentView)
            .setNegativeButton(R.string.cancel)
            { dialog, _ ->
                onSizeAppliedCallback.onCancel()
                dialog.dismiss()
            }
            .setPositiveButton(R.string.ok) { _, _ ->
                onPositiveClicked(
                    activity, softKeyboardStateWatcher, tabs, widthView, minLeastSide,
                    heightView, maxLeastSide, onSizeAppliedCallback, valueChanged, maxTargetWidth, maxTargetHeight, w, h
                )
            }
        val thisApply = builder.create()
        thisApply.setOnShowListener {
            // focus editText at once
            widthView.requestFocus()
            // request keyboard
            requestKeyboard(thisApply)
        }
        // Sets the activity window's soft input mode to always hidden. The keyboard is instead
        // requested explicitly in the show listener.
        ActivityUtils2.findActivity(thisApply.context).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        thisApply.show()
    }

    /**
     * The size is read only after the keyboard is gone. The keyboard counts as open when the root
     * view's height exceeds the visible display frame by at least 128dp, which is 384px at density
     * 3. Note that minLeastSide and maxLeastSide arrive here as initWidth and initHeight, the
     * fallbacks for empty pixel fields.
     */
    private fun onPositiveClicked(
        activity: FragmentActivity, softKeyboardStateWatcher: SoftKeyboardWatcher, tabs: TabLayout,
        widthView: EditText, initWidth: Int, heightView: EditText, initHeight: Int,
        onSizeAppliedCallback: CropDialogListener, valueChanged: Ref.BooleanRef,
        maxTargetWidth: Int, maxTargetHeight: Int, w: Ref.IntRef, h: Ref.IntRef
    ) {
        // estimate whether the keyboard is shown
        val contentView = activity.findViewById<View>(android.R.id.content)
        val bottomBoundOfLayout = Rect()
        val keyboardHeightInPx = 128 * activity.resources.displayMetrics.density
        contentView.getWindowVisibleDisplayFrame(bottomBoundOfLayout)
        val keypadHeight = contentView.rootView.height - bottomBoundOfLayout.height()
        // When the keyboard counts as closed, the result is applied on the next message-loop pass
        // instead of right away.
        if (keypadHeight < keyboardHeightInPx) {
            // keyboard probably already hidden
            // wait until next layout pass
            contentView.post {
                applyResizeDeferred(
                    tabs, widthView, initWidth, heightView, initHeight, onSizeAppliedCallback,
                    valueChanged, maxTargetWidth, maxTargetHeight, w, h
                )
            }
        } else {
            // wait until keyboard is hidden then get new values
            softKeyboardStateWatcher.addListener(
                KeyboardStateCallback(
                    softKeyboardStateWatcher,
                    tabs, widthView, initWidth, heightView, initHeight, onSizeAppliedCallback,
                    valueChanged, maxTargetWidth, maxTargetHeight, w, h
                )
            )
        }
    }

    /**
     * Only forwards to applyResize. It is reached through the runnable posted in
     * onPositiveClicked.
     */
    private fun applyResizeDeferred(
        tabs: TabLayout, widthView: EditText, initWidth: Int, heightView: EditText,
        initHeight: Int, onSizeAppliedCallback: CropDialogListener, valueChanged: Ref.BooleanRef,
        maxTargetWidth: Int, maxTargetHeight: Int, w: Ref.IntRef, h: Ref.IntRef
    ) {
        applyResize(
            tabs, widthView, initWidth, heightView, initHeight, onSizeAppliedCallback, valueChanged, maxTargetWidth,
            maxTargetHeight, w, h
        )
    }

    /**
     * Produces the final pixel size from the selected tab. Pixel mode takes the fields as they
     * stand. Proportion mode scales an edited ratio into the target box, or reuses w and h when
     * the ratio was not edited. Called after the keyboard has closed.
     */
    internal fun applyResize(
        tabs: TabLayout,
        widthView: EditText,
        initWidth: Int,
        heightView: EditText,
        initHeight: Int,
        listener: CropDialogListener,
        valueChanged: Ref.BooleanRef,
        maxTargetWidth: Int,
        maxTargetHeight: Int,
        w: Ref.IntRef,
        h: Ref.IntRef
    ) {
        if (tabs.selectedTabPosition == 0) {
            // An empty field is filled with its fallback before parsing, so the listener never
            // gets a value from empty text.
            if (widthView.text.toString().isEmpty()) widthView.setText(initWidth.toString())
            if (heightView.text.toString().isEmpty()) heightView.setText(initHeight.toString())
            listener.applySize(widthView.text.toString().toInt(), heightView.text.toString().toInt())
        } else {
            if (valueChanged.element) {
                val widthValue: Float = if (widthView.text.isEmpty()) 1f else widthView.text.toString().toFloatOrNull() ?: 1f
                val heightValue: Float = if (heightView.text.isEmpty()) 1f else heightView.text.toString().toFloatOrNull() ?: 1f
                val aspectRatio: Float = widthValue / heightValue
                // Uses the same fit as the tab switch, but without the least-side clamp. For
                // example, a 3:1 ratio in a 2000x1000 box gives 2000x666.
                if (aspectRatio > maxTargetWidth.toFloat() / maxTargetHeight) {
                    listener.applySize(
                        maxTargetWidth,
                        (maxTargetWidth * (heightValue / widthValue)).toInt()
                    )
                } else {
                    listener.applySize((maxTargetHeight * aspectRatio).toInt(), maxTargetHeight)
                }
            } else {
                // The unedited ratio reports the exact pixels stored when the proportions tab was
                // selected, which avoids a rounding loss from the displayed ratio.
                listener.applySize(w.element, h.element)
            }
        }
    }

    /**
     * Does nothing if the dialog has no focused view. Otherwise the keyboard is requested 100 ms
     * later, once the dialog window can take input.
     */
    private fun requestKeyboard(alertDialog: AlertDialog) {
        alertDialog.currentFocus?.let {
            // workaround for showing keyboard for AlertDialog
            it.postDelayed({ showSoftInput(alertDialog, it) }, 100)
        }
    }

    private fun showSoftInput(alertDialog: AlertDialog, it: View) {
        // The keyboard is forced open for the focused field. This does nothing if the input method
        // service is unavailable.
        val imm = ContextCompat.getSystemService(alertDialog.context, InputMethodManager::class.java)
        imm?.showSoftInput(it, InputMethodManager.SHOW_FORCED)
    }

    /**
     * The server answered that this app's API is gone: offers the app's update in the store.
     */
    @JvmStatic
    fun showApiObsoleteDialog(activity: FragmentActivity) {
        UpdateAppDialog.newInstance().show(activity.supportFragmentManager)
    }

    /**
     * Shows the rate-the-app dialog, whose positive button opens the app rating flow for the
     * activity.
     */
    @JvmStatic
    fun showConfirmDialog(activity: Activity) {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.rate_title)
            .setMessageId(R.string.rate_message)
            .setPositiveTextId(R.string.rate_rate)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    ActivityNavigationHelper.rateApp(activity)
                }
            })
            .show(activity)
    }

    /**
     * Offers the session photo, where a tool has just written its result, to the share targets.
     */
    @JvmStatic
    fun shareResult(activity: Activity) {
        val photoPath = PSApplication.getCurrentPhoto().photoPath ?: return
        activity.startActivity(ActivityNavigationHelper.createShareIntent(activity, photoPath))
    }

    /** Tells the user that the result was saved. */
    @JvmStatic
    fun showSaved(activity: Activity) {
        Toast.makeText(activity, R.string.photo_saved, Toast.LENGTH_SHORT).show()
    }
}
