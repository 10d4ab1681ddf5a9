/*
 * Shows a dialog where the user picks a color for a gradient stop and sends the chosen color back
 * to the caller as a fragment result. The companion show() stores a mode and a starting color in
 * the arguments. onViewCreated then builds a ColorPickerController inside the container and wires
 * the buttons and the back key. The palette and controller callbacks keep selectedColor current,
 * and the action button sends it with an action code taken from the mode. initDimensions must run
 * before initColorPicker, because createLayoutParams reads dimensionSizes.
 */
package com.ixlevia.telmelix.visual.components.gradient

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.ixlevia.lib.R
import app.ui.binding.ButtonBarBinding as GradientColorPickerDialogBinding
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.visual.components.ColorPaletteView
import com.ixlevia.telmelix.visual.components.ColorPickerController
import listeners.ColorActionListener
import listeners.ColorEventListener
import listeners.ColorPickerCallback
import by.kirich1409.viewbindingdelegate.viewBinding

class GradientColorPickerDialog : DialogFragment(R.layout.gradient_color_picker_dialog), ColorActionListener,
    ColorEventListener, ColorPickerCallback {
    private val binding by viewBinding(GradientColorPickerDialogBinding::bind)
    private lateinit var colorPickerComponent: ColorPickerController
    /**
     * Holds the screen width and height in pixels, in that order; createLayoutParams indexes it by
     * orientation.
     */
    private lateinit var dimensionSizes: IntArray

    private val columns = if (AppCore.isTabletLayout()) 4 else 3
    /**
     * Updated by onColorChanged and by opening the picker; this value is what sendResult returns.
     */
    private var selectedColor = ColorPaletteView.mainPaletteValues[0]

    private fun setupClickListeners() {
        binding.icon.setOnClickListener { onFullScreenRequested() }
        binding.firstButton.setOnClickListener { hideColorPicker() }
        binding.secondButton.setOnClickListener { onColorButtonClick() }
        binding.thirdButton.setOnClickListener { onActionButtonClick() }
    }

    private fun initColorPicker() {
        val directionCallbacksSupportedColors = IntArray(0)
        val enableBroadcastListener = true
        val enableTransparencySlider = true

        colorPickerComponent = ColorPickerController(
            requireActivity(), createLayoutParams(),
            this,
            binding.container,
            directionCallbacksSupportedColors, enableBroadcastListener, enableTransparencySlider,
            R.layout.color_palette, -1, false
        )

        colorPickerComponent.setColorListener(this)
        colorPickerComponent.paletteView.addNoColor()
        colorPickerComponent.paletteView.addColorListener(this)
        colorPickerComponent.setPaletteEnabled(true)
        val i = requireArguments().getInt("ARG_SELECTED_COLOR")
        // When adding a stop, an argument of -1 (sent when there are no stops) keeps the default
        // first main-palette color. A changed stop always has a color, so -1 there is opaque white.
        colorPickerComponent.paletteView.selectedColor =
            if (i == -1 && requireArguments().getInt("ARG_COLOR_PICKER_MODE") == 0) selectedColor else i
        colorPickerComponent.show()
        // Reads the value back so selectedColor matches whatever the palette now shows.
        selectedColor = colorPickerComponent.paletteView.selectedColor
    }

    private fun setupKeyListener() {
        dialog?.setOnKeyListener { dialogInterface, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                // With the picker expanded, back only returns to the icon state; otherwise it
                // closes the dialog. The key is consumed only on ACTION_UP, so ACTION_DOWN still
                // returns false.
                if (colorPickerComponent.isExpanded()) hideColorPicker() else dialogInterface.dismiss()
                return@setOnKeyListener true
            }
            false
        }
    }

    private fun hideBottomBar() {
        binding.bottomBar.visibility = View.GONE
    }

    private fun initDimensions() {
        val resources = requireActivity().resources
        val displayMetrics = resources.displayMetrics
        dimensionSizes = intArrayOf(displayMetrics.widthPixels, displayMetrics.heightPixels)
    }

    private fun showColorPicker(fullScreen: Boolean, x: Int, y: Int) {
        binding.bottomBar.visibility = View.VISIBLE
        // Pushes the last chosen color into the palette, so reopening the picker starts from it.
        colorPickerComponent.paletteView.selectedColor = selectedColor
        if (fullScreen)
            colorPickerComponent.showFullScreen(binding.bottomBar)
        else
            colorPickerComponent.showAt(binding.bottomBar, x, y)

        // Swaps the icon for the first button, which hides the picker again; hideColorPicker
        // reverses this swap.
        binding.icon.visibility = View.INVISIBLE
        binding.firstButton.visibility = View.VISIBLE
    }

    /**
     * Returns true when the call only collapsed an open picker, so the caller knows to stop there.
     */
    private fun handleBackPress(): Boolean {
        if (colorPickerComponent.isExpanded()) {
            colorPickerComponent.collapse()
            hideColorPicker()
            return true
        }
        return false
    }

    private fun onColorButtonClick() {
        if (colorPickerComponent.isExpanded()) hideColorPicker() else closeDialog()
    }

    private fun closeDialog() {
        dismiss()
        // Undoes the addNoColor call made in initColorPicker.
        colorPickerComponent.paletteView.removeNoColor()
    }

    private fun createLayoutParams(): RelativeLayout.LayoutParams {
        val spaceSized = AppCore.getDimenSmall()
        val orientation = if (AppCore.isLandscape()) 1 else 0
        // In landscape, index 1 takes heightPixels instead. For example, with spaceSized 40 in
        // portrait and widthPixels 1080, the width is 1080 - 20 = 1060. On a screen that is not
        // large, with 3 columns, the height is 40 * 3 = 120.
        var width = dimensionSizes[orientation] - spaceSized / 2
        var height = spaceSized * (if (AppCore.isLargeScreen()) columns + 2 else columns)
        // If the computed height exceeds the screen height, it is clamped to the screen height
        // minus one spacing.
        if (height > dimensionSizes[1]) height = dimensionSizes[1] - spaceSized
        return RelativeLayout.LayoutParams(width, height).apply { addRule(RelativeLayout.CENTER_IN_PARENT) }
    }

    private fun hideColorPicker() {
        // Resets the controller and empties the bottom bar, so the next showColorPicker call
        // starts from a blank bar.
        colorPickerComponent.reset()
        binding.bottomBar.removeAllViews()
        binding.bottomBar.visibility = View.GONE
        binding.firstButton.visibility = View.INVISIBLE
        binding.icon.visibility = View.VISIBLE
    }

    private fun onActionButtonClick() {
        // When the picker is open, the first press only closes it; a later press sends the result.
        if (handleBackPress()) return
        // Mode 0 maps to action 0, and every other mode maps to action 1.
        if (requireArguments().getInt("ARG_COLOR_PICKER_MODE") == 0)
            sendResult(0, selectedColor)
        else sendResult(1, selectedColor)
        closeDialog()
    }

    private fun sendResult(action: Int, color: Int) {
        // The caller must listen on this request key to receive the action and color.
        setFragmentResult(
            "REQUEST_KEY_COLOR_PICKER_DIALOG", bundleOf(
                "RESULT_KEY_COLOR_ACTION" to action,
                "RESULT_KEY_COLOR" to color
            )
        )
    }

    companion object {
        /**
         * The mode and color travel in the arguments, so the dialog reads them back in
         * initColorPicker.
         */
        fun show(fragmentManager: FragmentManager, mode: Int, selectedColor: Int) {
            val dialog = GradientColorPickerDialog()
            val bundle = Bundle()
            bundle.putInt("ARG_COLOR_PICKER_MODE", mode)
            bundle.putInt("ARG_SELECTED_COLOR", selectedColor)
            dialog.arguments = bundle
            dialog.show(fragmentManager, GradientColorPickerDialog::class.simpleName)
        }
    }

    override fun onPickerRequestedAt(x: Int, y: Int) = showColorPicker(false, x, y)
    override fun onFullScreenRequested() = showColorPicker(true, 0, 0)
    /**
     * Every palette or picker change overwrites selectedColor, so the latest change wins.
     */
    override fun onColorChanged(color: Int) {
        selectedColor = color
    }

    override fun onEditColor(selectedColor: Int, defaultColor: Int) {
        colorPickerComponent.editColor(selectedColor, defaultColor)
    }

    override fun onSelectedColorClick() {
        colorPickerComponent.showCustomColorPicker()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initDimensions()
        hideBottomBar()
        initColorPicker()
        setupClickListeners()
        setupKeyListener()
    }
}
