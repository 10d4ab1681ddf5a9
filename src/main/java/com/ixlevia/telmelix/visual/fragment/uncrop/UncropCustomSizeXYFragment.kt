/*
 * Shows a dialog where the user types a custom width and height, each clamped to 300–9999, and
 * keeps a preset spinner in step with whatever is typed. The fragment's arguments bundle is the
 * live store for the current size: the text watchers, the spinner listener and the apply button
 * all write or read the WIDTH and HEIGHT keys there. Choosing a preset fills both fields, and
 * typing a size that matches a preset selects it in the spinner. Apply clamps both fields and
 * passes the stored size to the parent fragment's listener, while back or cancel reports a cancel
 * instead.
 */
package com.ixlevia.telmelix.visual.fragment.uncrop

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.databinding.FragmentUncropCustomSizeXYBinding
import com.ixlevia.telmelix.hideKeyboard
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.ActivityUtils
import com.ixlevia.telmelix.utils.ThemeHelper
import com.ixlevia.telmelix.visual.components.BottomBar
import com.ixlevia.telmelix.visual.components.SpinnerWithOpenListener
import com.ixlevia.telmelix.visual.viewmodel.uncrop.UncropViewModel
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlin.text.Regex

class UncropCustomSizeXYFragment : DialogFragment(R.layout.fragment_uncrop_custom_size_x_y) {

    private val binding by viewBinding(FragmentUncropCustomSizeXYBinding::bind)

    private val viewModel by activityViewModels<UncropViewModel>()

    /**
     * Created lazily because requireContext() only works once the fragment is attached, and
     * setupViews is the first place that reads it.
     */
    private val adapter by lazyUnsynchronized { createAdapter() }

    /**
     * Position 0 means no preset and is never applied. setText on the fields fires their text
     * watchers, which store the new size and call refreshSpinner, so the spinner stays on the
     * chosen preset.
     */
    private val itemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (position == 0)
                return
            val ratio = adapter.getItem(position)
            binding.sizeWidth.setText(ratio!!.width.toString())
            binding.sizeHeight.setText(ratio.height.toString())
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Null when the parent fragment does not implement CropDialogListener, and then the cancel and
     * apply callbacks are skipped. The lookup is cached after its first use.
     */
    private val listener by lazyUnsynchronized { findParentListener() }

    /**
     * Read from the arguments on every access rather than cached, so each updateWidth or
     * updateHeight is seen at once. Before the first write, getInt returns 0 because newInstance
     * stores only the defaults.
     */
    private val width
        get() = requireArguments().getInt(WIDTH)

    private val height
        get() = requireArguments().getInt(HEIGHT)

    /**
     * A value of -1 in either default tells setupViews not to prefill the fields.
     */
    private val defaultWidth
        get() = requireArguments().getInt(DEFAULT_WIDTH)

    private val defaultHeight
        get() = requireArguments().getInt(DEFAULT_HEIGHT)


    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sets the theme for the current UI mode before setStyle picks the dialog's theme id.
        ThemeHelper.applyThemeByUiMode(requireActivity())
        setStyle(STYLE_NO_FRAME, AppCore.getThemeId())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        initBottomBar()
    }

    private fun initBottomBar() {
        binding.bottomBar.run {
            addEmptyLayout()
            addApplyButton { view -> onApplyClick(this, view) }
        }
    }

    private fun onApplyClick(bottomBar: BottomBar, view: View) {
        // Clamping first leaves both fields holding a number from 300 to 9999. The text watchers
        // then store that number, so entering "12" ends with 300 both shown and stored.
        clampSize(binding.sizeWidth)
        clampSize(binding.sizeHeight)
        // If the text still can't be parsed, the stored width is kept.
        val newWidth = runCatching { binding.sizeWidth.text.toString().toInt() }.getOrElse { width }
        if (width != newWidth) {
            updateWidth(newWidth)
        }
        val newHeight = runCatching { binding.sizeHeight.text.toString().toInt() }.getOrElse { height }
        if (height != newHeight) {
            updateHeight(newHeight)
        }
        // Passes the values read back from the arguments, which already include any update made
        // just above.
        listener?.applySize(width, height)
        dismissAllowingStateLoss()
    }

    private fun findParentListener() = parentFragment as? ActivityUtils.CropDialogListener

    private fun updateHeight(newHeight: Int) {
        requireArguments().putInt(HEIGHT, newHeight)
    }

    private fun updateWidth(newWidth: Int) {
        requireArguments().putInt(WIDTH, newWidth)
    }

    private fun setupViews() {
        binding.run {
            toolbar.setNavigationIcon(R.drawable.ic_back_button)
            toolbar.setNavigationOnClickListener { onNavigationClick(it) }

            spinner.adapter = adapter
            spinner.onItemSelectedListener = itemSelectedListener

            spinner.setOnSpinnerOpenedListener(object : SpinnerWithOpenListener.OnSpinnerOpenedListener {
                override fun onSpinnerOpened() {
                    this@UncropCustomSizeXYFragment.hideKeyboard()
                }
            })
            attachHandlers(sizeWidth)
            attachHandlers(sizeHeight)

            // Adds the accepted range to both labels. The asterisk points to the note placed in
            // titleView.
            secondLabel.text = "${secondLabel.text} (300 - 9999*)"
            firstLabel.text = "${firstLabel.text} (300 - 9999*)"
            titleView.text = "*${resources.getString(R.string.uncrop_supported_size_info)}"

            // The text watchers are only added below, so these setText calls don't store anything.
            // That is why the size is written and the spinner refreshed here by hand.
            if (defaultWidth != -1 && defaultHeight != -1) {
                sizeWidth.setText(defaultWidth.toString())
                sizeHeight.setText(defaultHeight.toString())
                updateWidth(defaultWidth)
                updateHeight(defaultHeight)
                refreshSpinner(this)
            }

            sizeWidth.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Only all-digit text is stored, so an empty field keeps the previous value.
                    // During typing the value is not clamped, so a partial "45" is stored as 45
                    // until clampSize runs.
                    if (s != null && s.matches(Regex("\\d+"))) {
                        updateWidth(s.toString().toInt())
                        refreshSpinner(this@run)
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }

            })

            sizeHeight.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s != null && s.matches(Regex("\\d+"))) {
                        updateHeight(s.toString().toInt())
                        refreshSpinner(this@run)
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }

            })
        }
    }

    /**
     * dismiss() does not trigger onCancel, so the back arrow calls it first to report a cancel to
     * the parent.
     */
    private fun onNavigationClick(view: View) {
        dialog?.let { onCancel(it) }
        dismiss()
    }

    private fun createAdapter(): RatioSpinnerAdapter {
        return RatioSpinnerAdapter(requireContext(), viewModel.presets)
    }

    /**
     * Looks for the first preset whose width and height both equal the stored size. For example,
     * with a preset 1080×1920 at index 3, typing those values selects 3, and any other size falls
     * back to position 0. The index is only set when it differs from the current selection.
     */
    private fun refreshSpinner(binding: FragmentUncropCustomSizeXYBinding) {
        val index = viewModel.presets
            .firstOrNull { it.width == width && it.height == height }
            ?.let { viewModel.presets.indexOf(it) }
            ?: -1

        if (index == -1) {
            binding.spinner.setSelection(0)
        } else if (binding.spinner.selectedItemPosition != index) {
            binding.spinner.setSelection(index)
        }
    }

    /**
     * Both the focus change and the IME Done action clamp the field, so out-of-range text is
     * corrected as soon as the user leaves or confirms it.
     */
    private fun attachHandlers(editText: EditText) {
        editText.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus -> onEditTextFocusChange(editText, v, hasFocus) }

        editText.setOnEditorActionListener { v, actionId, event -> onEditorAction(editText, v, actionId, event) }
    }

    /**
     * Runs when focus is gained as well as when it is lost.
     */
    private fun onEditTextFocusChange(editText: EditText, view: View, hasFocus: Boolean) {
        clampSize(editText)
    }

    private fun onEditorAction(editText: EditText, view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            clampSize(editText)
            editText.clearFocus()
        }
        // Returning false lets the default IME handling continue after the clamp.
        return false
    }

    /**
     * Clears any error, then turns empty text, non-numeric text or a number below 300 into "300",
     * and anything above 9999 into "9999". For example, "12000" becomes "9999" and "500" stays as
     * it is.
     */
    private fun clampSize(editText: EditText) {
        editText.text.toString().toIntOrNull().also { it ->
            editText.error = null
            if (it == null || it < 300) editText.setText("300")
            else if (it > 9999) {
                editText.setText("9999")
            }
        }
    }

    companion object {
        private const val WIDTH = "width"
        private const val HEIGHT = "height"
        private const val DEFAULT_WIDTH = "default_width"
        private const val DEFAULT_HEIGHT = "default_height"

        /**
         * Stores only the defaults. Pass -1 for either one to open with empty fields and the
         * spinner left unchanged.
         */
        fun newInstance(defaultWidth: Int, defaultHeight: Int) =
            UncropCustomSizeXYFragment().apply {
                arguments = Bundle().apply {
                    putInt(DEFAULT_WIDTH, defaultWidth)
                    putInt(DEFAULT_HEIGHT, defaultHeight)
                }
            }
    }

}
