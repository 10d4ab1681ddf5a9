/*
 * Runs a shape-mask editor: a shape view draws the photo under a mask, and the mask's template,
 * flips, rotation, offset, texture, blur, alpha and colour come from LiveData streams on the view
 * model. A fragment container switches between shape selection and background options. onCreate
 * prepares the preview first. It then either starts from defaults, reading launch extras only on a
 * fresh start, or restores a saved operation and pushes its cookie into the view, and only after
 * that subscribes to the streams. Saving reads the view's cookies, stops for shapes that belong to
 * a pack, and otherwise hands off to the view model, whose save-state stream drives the progress
 * dialog and the finishing result.
 */
package com.ixlevia.telmelix.visual.activities

import android.content.Intent
import android.os.Bundle

import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import app.binding.ColorPickerPanelBinding as ActivityShapesBinding
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ShapeRepository
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.PackDownloadRequest
import com.ixlevia.telmelix.utils.extensions.DebouncedLiveData
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.utils.extensions.SkippingLiveData
import com.ixlevia.telmelix.visual.fragment.shapes.ShapeBackgroundOptionsFragment
import com.ixlevia.telmelix.visual.fragment.shapes.ShapeSelectionFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.EditorShapesSaveState
import com.ixlevia.telmelix.visual.viewmodel.EditorShapesUiState
import com.ixlevia.telmelix.visual.viewmodel.EditorShapesViewModel
import com.ixlevia.telmelix.visual.viewmodel.EditorShapesViewModelFactory
import com.ixlevia.telmelix.visual.viewmodel.shapes.ShapeBackgroundType
import com.ixlevia.telmelix.visual.viewmodel.shapes.ShapeSelectionType

class EditorShapesActivity : BaseActivity() {
    private val binding by ViewBindingProperty(this, ActivityShapesBinding::inflate)
    /**
     * viewModels keeps one instance per activity across configuration changes, so state set before
     * a rotation is still there when the activity is recreated.
     */
    private val viewModel by viewModels<EditorShapesViewModel> { EditorShapesViewModelFactory(this) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go only to a ShapeBackgroundOptionsFragment sitting in the container; while
        // shape selection is shown, the result is dropped.
        val fragment = supportFragmentManager.findFragmentById(binding.divider.id)
        (fragment as? ShapeBackgroundOptionsFragment)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ResourceUtils.applyScreenOrientation(this)
        setTitleText(binding.optionsBinding.toolbar, R.string.shapes)
        registerBackHandler()

        // The open event is logged only on first creation, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(27))
        }

        // Runs before the state setup, so a restored cookie is applied to a view that already has
        // its photo matrix and bitmap.
        initializePhotoPreview()
        initializeFromIntentOrState(savedInstanceState)

        setupClickListeners()
        // Subscribing last lets skipCount see the cookie that restoreState may have just set.
        observeViewModel()
    }

    private fun registerBackHandler() {
        onBackPressedDispatcher.addCallback(this) {
            handleBackPress()
        }
    }

    private fun initializePhotoPreview() {
        // The matrix is sized from the view model photo's width and height before the bitmap is
        // attached; invalidate then requests the first draw.
        binding.shapeView.photoMatrix(viewModel.photo.width, viewModel.photo.height)
        binding.shapeView.setPhotoBitmap(viewModel.photoBitmap)
        binding.shapeView.invalidate()
    }

    private fun initializeFromIntentOrState(savedInstanceState: Bundle?) {
        // A position of -1 means there is no saved operation to edit. Extras are read only when
        // savedInstanceState is null, so a recreated activity does not reapply the launch intent.
        if (operationPosition == -1) {
            viewModel.initDefaultState()
            if (savedInstanceState == null) {
                intent?.extras?.let { readLaunchExtras(it) }
            }
        } else {
            // The operation at this position is loaded, and a non-null cookie goes straight into
            // the shape view, which is why the observers later skip one emission.
            viewModel.restoreState(operationPosition)
            viewModel.cookie?.let { cookie ->
                binding.shapeView.setCookies(cookie)
            }
        }
    }

    private fun handleBackPress() {
        val fragment = supportFragmentManager.findFragmentById(binding.divider.id)
        // The background fragment gets the first chance; when its onBackPressed returns true the
        // press is consumed and nothing else happens.
        if (fragment is ShapeBackgroundOptionsFragment && fragment.onBackPressed()) {
            return
        }

        // Changes are judged against the view's current cookies; with none, the activity closes
        // without asking.
        if (viewModel.hasChanges(binding.shapeView.getCookies())) {
            showExitConfirmation()
        } else {
            finish()
        }
    }

    private fun setupClickListeners() = with(binding) {
        // The buttons only change the view model's UI state; the fragment swap happens in
        // applyUiState when uiStateStream emits.
        secondButton.setOnClickListener { viewModel.showShapes() }
        AppCore.getBillingHelper().setTooltip(secondButton, R.id.shapes_list_tooltip)

        firstButton.setOnClickListener { viewModel.showBackground() }
        AppCore.getBillingHelper().setTooltip(firstButton, R.id.shapes_background_tooltip)

        // Draws the photo under the color picker preview at the shape view's viewport scale
        colorPicker.colorPickerPreview.setDrawListener { canvas ->
            val drawBitmap = shapeView.photoBitmap ?: return@setDrawListener
            val scaleW = shapeView.viewPortScale
            val scaleH = shapeView.viewPortScale
            // save and restoreToCount in finally keep the scale from leaking into later drawing on
            // the preview canvas, even if drawBitmap throws.
            val save = canvas.save()
            canvas.scale(scaleW, scaleH, 0f, 0f)
            try {
                canvas.drawBitmap(drawBitmap, shapeView.photoDrawMatrix, null)
            } finally {
                canvas.restoreToCount(save)
            }
        }
    }

    private fun observeViewModel() {
        // When a saved shape is restored, the first emission of each stream is already applied
        val skipCount = if (viewModel.cookie != null) 1 else 0
        with(viewModel) {
            uiStateStream.observe(this@EditorShapesActivity) { uiState ->
                applyUiState(uiState)
            }

            saveStateStream.observe(this@EditorShapesActivity) { saveState ->
                handleSaveState(saveState)
            }

            with(backgroundOptions) {
                // The filter keeps values for which the lambda is true, so an offset of 0 never
                // reaches the view; emissions 0 then 5 apply only 5.
                FilteredLiveData(SkippingLiveData(shapeOffsetStream, skipCount)) { it != 0 }
                    .observe(this@EditorShapesActivity) { offset ->
                        applyShapeOffset(offset)
                    }

                // A texture id of -1 is filtered out, so the view keeps its current selection.
                FilteredLiveData(SkippingLiveData(textureIdStream, skipCount)) { it != -1 }
                    .observe(this@EditorShapesActivity) { selection ->
                        applySelection(selection)
                    }

                // Blur values pass only while backgroundType is BLUR at the moment they arrive,
                // then go through DebouncedLiveData with a 100 ms window on the activity's
                // lifecycleScope.
                DebouncedLiveData(
                    FilteredLiveData(SkippingLiveData(blurProgressStream, skipCount)) {
                        backgroundType == ShapeBackgroundType.BLUR
                    },
                    100L,
                    this@EditorShapesActivity.lifecycleScope
                ).observe(this@EditorShapesActivity) { progress ->
                    applyBlurProgress(progress)
                }

                // Alpha has no filter, so every value after the skip is applied, including 0.
                SkippingLiveData(alphaLevelStream, skipCount)
                    .observe(this@EditorShapesActivity) { alphaLevel ->
                        applyMaskAlpha(alphaLevel)
                    }

                // The palette's colour is the background the shape view draws and its cookie keeps.
                SkippingLiveData(colorStream, skipCount)
                    .observe(this@EditorShapesActivity) { color ->
                        color?.let { applyColor(it) }
                    }

                // Only BLUR changes the view here, and it reapplies the view model's current blur
                // progress.
                SkippingLiveData(backgroundTypeStream, skipCount)
                    .observe(this@EditorShapesActivity) { backgroundType ->
                        applyBackgroundType(backgroundType)
                    }

                // applyPressStream is not skipped; only true triggers saveShape and false is
                // ignored.
                FilteredLiveData(applyPressStream) { it }
                    .observe(this@EditorShapesActivity) {
                        saveShape()
                    }
            }

            with(shapeOptions) {
                // The shape-option streams follow the same skip rule as the background streams,
                // with no value filters.
                SkippingLiveData(shapeStream, skipCount)
                    .observe(this@EditorShapesActivity) { shape ->
                        applyMaskTemplate(shape)
                    }

                SkippingLiveData(isFlipHorizontallyStream, skipCount)
                    .observe(this@EditorShapesActivity) { flipHorizontal ->
                        applyFlipHorizontal(flipHorizontal)
                    }

                SkippingLiveData(isFlipVerticallyStream, skipCount)
                    .observe(this@EditorShapesActivity) { flipVertical ->
                        applyFlipVertical(flipVertical)
                    }

                SkippingLiveData(maskRotateAngleStream, skipCount)
                    .observe(this@EditorShapesActivity) { angle ->
                        applyRotateAngle(angle)
                    }

                FilteredLiveData(applyPressStream) { it }
                    .observe(this@EditorShapesActivity) {
                        saveShape()
                    }
            }
        }
    }

    private fun showShapeSelection() {
        val tag = ShapeSelectionFragment::class.java.simpleName
        // A fragment already held under the tag, for example after recreation, is reused instead
        // of creating a new one. replace without addToBackStack means back presses never pop it.
        val fragment = supportFragmentManager.findFragmentByTag(tag) ?: ShapeSelectionFragment()
        supportFragmentManager.beginTransaction()
            .replace(binding.divider.id, fragment, tag)
            .commit()
    }

    private fun showBackgroundOptions() {
        val tag = ShapeBackgroundOptionsFragment::class.java.simpleName
        val fragment = supportFragmentManager.findFragmentByTag(tag) ?: ShapeBackgroundOptionsFragment()
        supportFragmentManager.beginTransaction()
            .replace(binding.divider.id, fragment, tag)
            .commit()
    }

    private fun applyBackgroundType(backgroundType: ShapeBackgroundType) {
        when (backgroundType) {
            // The level comes from the view model's current blurProgress, not from the stream
            // value.
            ShapeBackgroundType.BLUR -> binding.shapeView.setBlurLevel(viewModel.backgroundOptions.blurProgress)
            else -> Unit
        }
    }

    private fun applyColor(color: Int) {
        binding.shapeView.setColor(color)
        // After the colour changes, the mask is rebuilt and the view redrawn so the new background
        // shows at once.
        binding.shapeView.refreshMask()
        binding.shapeView.invalidate()
    }

    private fun applyBlurProgress(progress: Int) {
        binding.shapeView.setBlurLevel(progress)
    }

    private fun applyShapeOffset(offset: Int) {
        binding.shapeView.setShapeOffset(offset)
    }

    private fun applySelection(selection: Int) {
        binding.shapeView.setSelection(selection)
    }

    private fun applyFlipHorizontal(flip: Boolean) {
        binding.shapeView.setMaskFlipHorizontal(flip)
    }

    private fun applyFlipVertical(flip: Boolean) {
        binding.shapeView.setMaskFlipVertical(flip)
    }

    private fun applyRotateAngle(angle: Int) {
        binding.shapeView.setMaskRotateAngle(angle)
    }

    private fun applyMaskTemplate(template: Int) {
        binding.shapeView.setMaskTemplateId(template)
    }

    private fun applyMaskAlpha(alpha: Int) {
        binding.shapeView.setMaskAlpha(alpha)
    }

    private fun handleSaveState(saveState: EditorShapesSaveState) {
        // FINISH_CHANGE_SAVED stores the ids and returns RESULT_OK. FINISH_NOTHING_TO_SAVE
        // finishes without calling setResult, so the caller gets Android's default
        // RESULT_CANCELED.
        when (saveState) {
            EditorShapesSaveState.IDLE -> dismissProgressDialog()
            EditorShapesSaveState.WORKING -> showProgress()
            EditorShapesSaveState.FINISH_CHANGE_SAVED -> saveAndFinish()
            EditorShapesSaveState.FINISH_NOTHING_TO_SAVE -> finish()
        }
    }

    private fun saveAndFinish() {
        // The template and texture ids are written to preferences before the result is set and the
        // activity finishes.
        AppCore.getPreferences().putInt("SHAPES_TEMPLATE_ID", viewModel.shapeOptions.shape)
        AppCore.getPreferences().putInt("SHAPES_TEXTURE_ID", viewModel.backgroundOptions.textureId)
        logSaveEvent(Operation.name(27))
        dismissProgressDialog()
        setResult(RESULT_OK)
        finish()
    }

    private fun applyUiState(uiState: EditorShapesUiState) {
        when (uiState) {
            EditorShapesUiState.BACKGROUND -> showBackgroundOptions()
            EditorShapesUiState.SHAPES -> showShapeSelection()
        }
        // Exactly one button is selected at a time, matching the fragment just shown.
        binding.firstButton.isSelected = uiState == EditorShapesUiState.BACKGROUND
        binding.secondButton.isSelected = uiState == EditorShapesUiState.SHAPES
    }

    private fun showExitConfirmation() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.exit_without_saving_dialog_title)
            .setMessageId(R.string.exit_without_saving_dialog_question)
            .setPositiveTextId(R.string.yes)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    finish()
                }

                // Cancel leaves the editor as it is.
                override fun onNegativeClick() {
                }
            })
            .show(this)
    }

    private fun saveShape() {
        val cookies = binding.shapeView.getCookies()
        // The template is looked up by the cookie's shapeId, so the check uses what the view
        // actually shows.
        val shape = ShapeRepository.getInstance().getTemplate(cookies.shapeId)

        // A shape with a non-zero packId blocks saving: the message shows, the pack dialog opens for
        // the shape's pack and the editor stays open.
        if (shape.packId != 0) {
            // The toast joins the notification label in parentheses with the uninstalled-shape
            // message.
            val message = "( ${getString(R.string.notification)} )  ${getString(R.string.selected_shape_uninstalled_message)}"
            AppToast.show(this, message)
            packDialogManager.showPackContent(PackDownloadRequest(shape.packId))
            return
        }

        // Only shapes without a pack reach save; its progress and outcome come back through
        // saveStateStream.
        viewModel.save(cookies)
    }

    private fun readLaunchExtras(extras: Bundle) {
        // Flags are checked in this order and the first true one wins; when no flag is set, the
        // selection type falls back to SIMPLE.
        when {
            extras.getBoolean("OPEN_SHAPE_INSTRUMENT", false) -> {
                viewModel.setSelectionType(ShapeSelectionType.SIMPLE)
            }
            extras.getBoolean("OPEN_SHAPE_COMPLEX_INSTRUMENT", false) -> {
                viewModel.setSelectionType(ShapeSelectionType.COMPLEX)
                viewModel.shapeOptions.shape = 54
            }
            extras.getBoolean("OPEN_BLUR_INSTRUMENT", false) -> {
                viewModel.setBackgroundType(ShapeBackgroundType.BLUR)
            }
            else -> {
                viewModel.setSelectionType(ShapeSelectionType.SIMPLE)
            }
        }
    }
}
