/*
 * Lets the user pick a solid background color for a segmented image preview, then moves on to a
 * preview screen. A ColorPickerController is rebuilt for every view and owns the palette panel.
 * Palette, custom-color and picker callbacks all end in onColorChanged, which paints the preview
 * and rebuilds the bottom bar. The activity-scoped view model holds tmpCookies, which most
 * handlers read with !!, so it must already be set. Back and Next first close an open picker, then
 * an open custom-color edit, and only then navigate.
 */
package com.ixlevia.telmelix.visual.fragment.replace_background

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.awaitLaidOut
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies
import com.ixlevia.telmelix.databinding.FragmentSolteRiaColorPaletteBinding
import com.ixlevia.telmelix.hideKeyboard
import com.ixlevia.telmelix.utils.ColorUtils
import com.ixlevia.telmelix.utils.dpToPx
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.utils.toSerializable
import com.ixlevia.telmelix.visual.components.ColorChangeHost
import com.ixlevia.telmelix.visual.components.ColorPaletteView
import com.ixlevia.telmelix.visual.components.ColorPickerController
import com.ixlevia.telmelix.visual.components.ColorPickerPanel
import com.ixlevia.telmelix.visual.components.SolteRiaMainView
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaPreviewAction
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaState
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModel
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModelFactory
import kotlinx.coroutines.launch
import listeners.ColorEventListener
import listeners.ColorPickerCallback
import by.kirich1409.viewbindingdelegate.viewBinding

/**
 * Implements every listener interface itself, so the controller, palette view, color picker and
 * bottom bar all call back into this one object, and onClick dispatches by view id.
 */
class SolteRiaColorPaletteFragment :
    Fragment(R.layout.fragment_replace_background_color_palette),
    ColorEventListener,
    ColorPickerCallback,
    View.OnClickListener,
    ColorChangeHost.ColorChangeListener,
    ColorPickerPanel.ColorPickerListener {
    private val binding by viewBinding(FragmentSolteRiaColorPaletteBinding::bind)
    /**
     * Scoped to the activity, so the same view model and its tmpCookies outlive this fragment's
     * view when navigating to the preview and back.
     */
    private val viewModel by activityViewModels<SolteRiaViewModel> { SolteRiaViewModelFactory(requireActivity()) }
    /**
     * Made anew in onViewCreated for each view, since it adds the palette to the fragment's root
     * view, which is destroyed and recreated when the user goes to the preview and back.
     */
    private lateinit var paletteController: ColorPickerController

    /**
     * Needs the fragment's root view, so it can only run from onViewCreated on, and the cast
     * throws if the root is not a ViewGroup. The panel is sized and constrained by
     * createLayoutParams, and this fragment is passed as the controller's callback.
     */
    private fun createPaletteController() =
        ColorPickerController(
            requireActivity(),
            createLayoutParams(),
            this,
            view as ViewGroup,
            false,
        ).apply {
            // theme attribute resolved to the panel background color
            setBackgroundColor(ColorUtils.getAttributeColor(this@SolteRiaColorPaletteFragment.context, 2130968940))
            setColorListener(this@SolteRiaColorPaletteFragment)
            paletteView.refreshActivePalette()
        }

    /**
     * The listener is registered just before the picker opens so that onCustomColorDialogClosed is
     * delivered here, and it is cleared again there.
     */
    override fun onSelectedColorClick() {
        hideKeyboard()

        paletteController.setCustomColorListener(this)
        paletteController.showCustomColorPicker()
    }

    override fun onCustomColorDialogClosed(isColorApplied: Boolean) {
        // Detached on close, so a later dialog reports back only after onSelectedColorClick or
        // onEditColor registers the fragment again.
        paletteController.setCustomColorListener(null)

        // Closing without applying the color puts the preview back to the palette's selection.
        if (!isColorApplied) restoreSelectedColor()
    }

    /**
     * On confirm, the picker's current color is added to the palette as a custom color. On cancel,
     * the preview returns to the palette's selection. The panel is made visible in both cases.
     */
    override fun onPickerClosed(confirmed: Boolean) {
        paletteController.setVisible(true)

        if (confirmed) {
            paletteController.addCustomColor(binding.colorPicker.color)
            paletteController.refresh()
        } else {
            restoreSelectedColor()
        }
    }

    override fun onColorSelected(color: Int) = onColorChanged(color)

    /**
     * Registers the custom-color listener before editing the color at i, j, in the same way as
     * onSelectedColorClick.
     */
    override fun onEditColor(i: Int, j: Int) {
        paletteController.setCustomColorListener(this)
        paletteController.editColor(i, j)
    }

    /**
     * Stores the picked color in the controller and shows it on the preview at once.
     */
    override fun onColorPicked(color: Int) {
        paletteController.setPickedColor(color)
        onColorChanged(color)
    }

    /**
     * The preview background always updates. The bottom bar is rebuilt only when neither a
     * custom-color edit nor the picker is active, since those modes use their own bar. The bar is
     * filled from tmpCookies.backgroundColor, not from color.
     */
    override fun onColorChanged(color: Int) {
        binding.solteRia.setBackgroundColor(color)
        if (paletteController.isCustomColorEditing() || binding.colorPicker.isPickerActive()) return

        paletteController.fillBottomBar(binding.bottomBar, viewModel.tmpCookies!!.backgroundColor)
    }

    /**
     * Order matters: the controller must exist before the setup steps and restoreBackgroundColor
     * use it. The back callback is bound to viewLifecycleOwner, so it goes away with the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        paletteController = createPaletteController()

        binding.setupActionBar()
        binding.setupPreview()
        binding.setupBottomBarListener()
        binding.observeViewModel()
        restoreBackgroundColor()

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            onBackAction()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnAccept -> onSelectedColorClick()
            R.id.nextBtn, R.id.bottom_bar_apply_button -> binding.onNextClick()
            R.id.btnColorPicker -> binding.onColorPickerClick()
            R.id.backBtn, R.id.bottom_bar_cross_button -> onBackAction()
            else -> Unit
        }
    }

    /**
     * Removes the no-color entry from the palette view before the view is torn down; the
     * controller is replaced in the next onViewCreated.
     */
    override fun onDestroyView() {
        paletteController.paletteView.let {
            it.removeNoColor()
        }

        super.onDestroyView()
    }

    /**
     * Each branch handles one stage of the same Next press. An open picker closes with its color
     * kept; otherwise an open custom edit is confirmed. Only when neither is open is the palette's
     * selected color sent to the view model and the preview opened. Example: with the picker open,
     * the first press closes it and the second press navigates.
     */
    private fun FragmentSolteRiaColorPaletteBinding.onNextClick() = when {
        colorPicker.isPickerActive() -> {
            paletteController.show()
            colorPicker.closePicker(true)
            paletteController.fillBottomBar(bottomBar, viewModel.tmpCookies!!.backgroundColor)
        }

        paletteController.isCustomColorEditing() -> {
            paletteController.confirmCustomColor()
            paletteController.refresh()
            paletteController.fillBottomBar(bottomBar, viewModel.tmpCookies!!.backgroundColor)
        }

        else -> {
            viewModel.applyPreviewAction(SolteRiaPreviewAction.ApplyIntColor(paletteController.paletteView.selectedColor))
            findNavController()
                .navigate(SolteRiaColorPaletteFragmentDirections.toPreview())
        }
    }

    /**
     * Sets the picker listener so onPickerClosed and onColorPicked arrive here. It then replaces
     * the bottom bar's contents with a cross button, an empty layout and an apply button.
     */
    private fun FragmentSolteRiaColorPaletteBinding.onColorPickerClick() {
        paletteController.prepareForColorPicker()
        binding.colorPicker.setListener(this@SolteRiaColorPaletteFragment)
        colorPicker.showIntro()
        bottomBar.run {
            removeAllViews()
            addCrossButton()
            addEmptyLayout()
            addApplyButton()
        }
    }

    /**
     * Mirrors onNextClick but discards instead of confirming. The picker closes without its color,
     * or an open custom edit is cancelled; only when neither is open does navigation go up.
     */
    private fun onBackAction() = with(binding) {
        when {
            colorPicker.isPickerActive() -> {
                paletteController.show()
                colorPicker.closePicker(false)
                paletteController.fillBottomBar(bottomBar, viewModel.tmpCookies!!.backgroundColor)
            }

            paletteController.isCustomColorEditing() -> {
                paletteController.cancelCustomColor()
                paletteController.fillBottomBar(bottomBar, viewModel.tmpCookies!!.backgroundColor)
            }

            else -> findNavController().navigateUp()
        }
    }

    /**
     * Takes the palette's current selection, refreshes the panel and pushes that color to the
     * preview. This replaces any unconfirmed color shown there.
     */
    private fun restoreSelectedColor() {
        val selectedColor = paletteController.paletteView.selectedColor
        paletteController.paletteView.selectedColor = selectedColor
        paletteController.refresh()
        onColorChanged(selectedColor)
    }

    private fun FragmentSolteRiaColorPaletteBinding.setupActionBar() {

            (requireActivity() as? AppCompatActivity)?.supportActionBar?.setTitle(
                R.string.tooltip_7f0a05cf,
            )

    }

    /**
     * The preview is disabled and sized to the segmentation ratio. Transform changes are written
     * back into tmpCookies, and every layout change clips the transparent background to the
     * preview's background rect. A stored radial blur angle above -1 sets the state to
     * IN_PROGRESS, and onPreviewBitmapChanged sets it back to IDLE.
     */
    private fun FragmentSolteRiaColorPaletteBinding.setupPreview() = solteRia.run {
        isEnabled = false
        setAspectRatio(viewModel.segmentationRatio)
        onTransformChangedListener = SolteRiaMainView.OnTransformChangedListener { onTransformChanged(solteRia, viewModel) }
        addOnLayoutChangeListener { _v, _l, _t, _r, _b, _oldLeft, _oldTop, _oldRight, _oldBottom ->
            onPreviewLayoutChanged(_v, _l, _t, _r, _b, _oldLeft, _oldTop, _oldRight, _oldBottom)
        }
        if (viewModel.tmpCookies!!.radialBlurAngle > -1f) viewModel.state = SolteRiaState.IN_PROGRESS
    }

    /**
     * In landscape, the panel has a fixed width, starts at the end of btnShowPaletteButton and is
     * as tall as the screen minus the action bar and 48 dp. In portrait, it spans the screen width
     * with a fixed height between guideline_6 and the bottom bar. Example: a 1080 px wide portrait
     * screen with a 300 px dimension gives 1080 by 300.
     */
    private fun createLayoutParams(): ViewGroup.LayoutParams {
        val metrics = resources.displayMetrics

        val width: Int
        val height: Int

        if (AppCore.isLandscapeMode()) {
            width = resources.getDimensionPixelSize(R.dimen.color_palette_panel_size)
            height = metrics.heightPixels - ColorUtils.getActionBarHeight(context) - 48.dpToPx()
        } else {
            width = metrics.widthPixels
            height = resources.getDimensionPixelSize(R.dimen.color_palette_panel_size)
        }

        return ConstraintLayout.LayoutParams(width, height).apply {
            if (AppCore.isLandscapeMode()) {
                startToEnd = R.id.btnShowPaletteButton
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            } else {
                topToBottom = R.id.guideline_6
                bottomToTop = R.id.bottom_bar
            }
        }
    }

    /**
     * Clicks on the bottom bar are routed to onClick, which ignores any id it does not list.
     */
    private fun FragmentSolteRiaColorPaletteBinding.setupBottomBarListener() = bottomBar.run {
        setOnClickListener(this@SolteRiaColorPaletteFragment)
    }

    /**
     * A stored solid color (textureId -1) is selected again. Otherwise, including when tmpCookies
     * is null, the first main palette value is selected and all palettes are cleared. The bottom
     * bar then reads tmpCookies with !!.
     */
    private fun restoreBackgroundColor() {
        if (viewModel.tmpCookies != null && viewModel.tmpCookies!!.textureId == -1)
            setupColorPalette(viewModel.tmpCookies!!.backgroundColor)
        else
            setupColorPalette(ColorPaletteView.mainPaletteValues[0]).also {
                paletteController.paletteView.clearAllPalettes()
            }

        paletteController.fillBottomBar(binding.bottomBar, viewModel.tmpCookies!!.backgroundColor)
    }

    /**
     * Registers this fragment as the palette view's color listener, selects color, and shows the
     * refreshed panel.
     */
    private fun setupColorPalette(color: Int) {
        val paletteView = paletteController.paletteView
        paletteView.addColorListener(this)
        paletteView.selectedColor = color
        paletteController.setVisible(true)
        paletteController.refresh()
    }

    private fun FragmentSolteRiaColorPaletteBinding.observeViewModel() {
        // Null bitmaps and -1 floats are filtered out upstream, so the handlers can use !! and
        // skip unset values. Judging by the calls, blurLevelStream feeds previewBlurLevel and
        // radialBlurAngleStream feeds previewRadialBlurAngle.
        FilteredLiveData(
            viewModel.foregroundBitmapStream,
            { it != null }
        ).observe(viewLifecycleOwner) { onForegroundBitmapChanged(viewModel, it!!) }

        viewModel.tmpCookiesLiveData.observe(viewLifecycleOwner) {
            onCookiesChanged(viewModel, it)
        }

        FilteredLiveData(
            viewModel.blurResultStream,
            { it != null }
        ).observe(viewLifecycleOwner) { onPreviewBitmapChanged(viewModel, it!!) }

        FilteredLiveData(
            viewModel.blurLevelStream,
            { it > -1f },
        ).observe(viewLifecycleOwner) { onAngleChanged(viewModel, it) }

        FilteredLiveData(
            viewModel.radialBlurAngleStream,
            { it > -1f }
        ).observe(viewLifecycleOwner) { onStrengthChanged(viewModel, it) }
    }

    /**
     * The foreground is set at once, but the cookies are applied only after the view is laid out.
     * The coroutine belongs to the view lifecycle, so it is cancelled if the view is destroyed
     * first.
     */
    private fun onForegroundBitmapChanged(viewModel: SolteRiaViewModel, it: Bitmap) {

        with(viewModel) {
            binding.solteRia.setForeground(it)

            viewLifecycleOwner.lifecycleScope.launch {
                binding.solteRia.awaitLaidOut()
                binding.solteRia.applyCookies(tmpCookies!!)
                binding.solteRia.invalidate()
            }
        }
    }

    /**
     * Copies the view's current transform into tmpCookies, so later steps such as reapplying the
     * cookies use it.
     */
    private fun onTransformChanged(
        it: SolteRiaMainView,
        viewModel: SolteRiaViewModel,
    ) {
        viewModel.tmpCookies!!
            .also { cookies -> it.saveToCookies(cookies) }
    }

    /**
     * All parameters are unused; only the preview's current background rect is read.
     */
    private fun onPreviewLayoutChanged(
        _v: View,
        _l: Int,
        _t: Int,
        _r: Int,
        _b: Int,
        _oldLeft: Int,
        _oldTop: Int,
        _oldRight: Int,
        _oldBottom: Int,
    ) = with(binding) {
        transparentBackground.setClipBounds(solteRia.getBackgroundRect())
    }

    /**
     * A finished blur result ends the IN_PROGRESS state and becomes the preview's background
     * texture, with texture id -1.
     */
    private fun onPreviewBitmapChanged(
        viewModel: SolteRiaViewModel,
        it: Bitmap
    ) {
        viewModel.state = SolteRiaState.IDLE
        binding.solteRia.setBackgroundTexture(-1, it)
    }

    private fun onAngleChanged(viewModel: SolteRiaViewModel, state: Float) {
        viewModel.previewBlurLevel(state)
    }

    private fun onCookiesChanged(
        viewModel: SolteRiaViewModel,
        it: SolteRiaCookies?
    ) {
        val cookies = viewModel.tmpCookies
        val state = it

        // The cookies are reapplied only when the area rect actually changed. A serializable copy
        // of the new rect is stored in tmpCookies before reapplying.
        if (cookies?.areaRect != state?.areaRect) {
            cookies?.areaRect = state?.areaRect?.toSerializable()

            // Uses the same wait-for-layout pattern as onForegroundBitmapChanged, and reads
            // tmpCookies when the coroutine runs rather than when it is launched.
            val view = binding.solteRia
            viewLifecycleOwner.lifecycleScope.launch {
                view.awaitLaidOut()
                view.applyCookies(viewModel.tmpCookies!!)
                view.invalidate()
            }
        }
    }

    private fun onStrengthChanged(viewModel: SolteRiaViewModel, it: Float) {
        viewModel.previewRadialBlurAngle(it)
    }
}
