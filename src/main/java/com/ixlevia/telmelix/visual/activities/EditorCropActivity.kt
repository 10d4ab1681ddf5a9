/*
 * Runs a crop editor screen for one photo, with two modes that share one RecyclerView and bottom
 * bar: a list of aspect ratios and a list of size templates. Setup waits until the image view is
 * laid out. It then builds a ZoomController and a SelectionTouchListener, configures the image
 * from a PhotoSizeCalculator and observes the view model's live data for mode, save state, ratio,
 * template, angle, zoom steps and button states. A chosen ratio id flows from the view model into
 * onZoomAction, then into applyCropAction and onRatioSelected. The flags ratiosInitial,
 * skipFirstSelection, initialCrop and segmentationNeeded control what happens on the first
 * selection and keep segmentation to one run per instance.
 */
package com.ixlevia.telmelix.visual.activities

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.ai.segmentation.Segmentation
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.awaitLaidOut
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.databinding.ActivityCropBinding
import com.ixlevia.telmelix.utils.ActivityUtils
import com.ixlevia.telmelix.utils.FaceDetectionManager
import com.ixlevia.telmelix.utils.PhotoSizeCalculator
import com.ixlevia.telmelix.utils.RecyclerViewUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.utils.extensions.bindFloatLiveData
import com.ixlevia.telmelix.utils.extensions.scrollIntoView
import com.ixlevia.telmelix.utils.extensions.setSliderValueRange
import com.ixlevia.telmelix.utils.fold
import com.ixlevia.telmelix.visual.components.SelectionTouchListener
import com.ixlevia.telmelix.visual.components.ZoomController
import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider
import com.ixlevia.telmelix.visual.components.slider.MiddlePointBackgroundDrawer
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.EditorCropMode
import com.ixlevia.telmelix.visual.viewmodel.EditorCropSaveState
import com.ixlevia.telmelix.visual.viewmodel.EditorCropViewModel
import com.ixlevia.telmelix.visual.viewmodel.ZoomControlsState
import com.ixlevia.belnebex.utils.AspectRatio
import app.items.IconItem
import app.items.IconTextItem
import app.items.ImageModelItem
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.model.MiniatureModelZeta

class EditorCropActivity : BaseActivity() {

    /**
     * Holds the crop state that the activity reads and writes (cropWidth, cropHeight, ratioIndex,
     * templateIndex, angle), so it survives recreation while the views are rebuilt.
     */
    private val viewModel: EditorCropViewModel by viewModels()
    private val binding by ViewBindingProperty(this, ActivityCropBinding::inflate)

    private lateinit var ratiosAdapter: FastAdapter<IconTextItem>
    private lateinit var ratiosItems: ItemAdapter<IconTextItem>
    /**
     * The template list starts with a back item at position 0, so a template's adapter position is
     * its index in templateIds plus one.
     */
    private lateinit var templatesAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>
    private lateinit var templatesItems: ItemAdapter<IItem<out RecyclerView.ViewHolder>>

    /**
     * Assigned only inside the coroutine in onCreate, after mainImage has been laid out.
     */
    private lateinit var zoomListener: SelectionTouchListener
    private lateinit var zoomControl: ZoomController

    /**
     * Point at the selection and reset buttons in ratios mode; templates mode sets them to null,
     * so onButtonStatesChanged then changes nothing.
     */
    private var firstActionView: View? = null
    private var secondActionView: View? = null

    /**
     * Set by the face detection listener and cleared by the next applyCropAction, which then
     * refits the selection to the photo's touchX/touchY.
     */
    private var pendingZoomUpdate = false
    /**
     * Passed to applySourceSize, and gates the selection reset at the end of applyCropAction; the
     * coroutine in onCreate sets it back to true after layout.
     */
    private var initialCrop = true
    /**
     * Cleared on the first startSegmentation call, so segmentation runs at most once per activity
     * instance.
     */
    private var segmentationNeeded = true
    /**
     * Stays true until onRatioSelected finishes a non-silent selection; while it is true,
     * applySegmentation returns early when operationPosition is not -1.
     */
    private var ratiosInitial = true
    /**
     * When operationPosition is -1, onZoomAction ignores the first ratio id it receives and clears
     * this flag.
     */
    private var skipFirstSelection = true

    /**
     * Ignores the detection results and only marks the fit ratio for recomputing on the next crop
     * action.
     */
    private val scaleListener = FaceDetectionManager.FaceDetectionListener { _, _, _ ->
        pendingZoomUpdate = true
    }

    private val cropSizeListener = object : ActivityUtils.CropDialogListener {
        // Applies the size from the resize dialog only if it differs from the stored size; the
        // selection then moves to that size and is placed around faces, or centred when there are
        // none.
        override fun applySize(outX: Int, outY: Int) {
            if (outX != viewModel.cropWidth || outY != viewModel.cropHeight) {
                viewModel.cropWidth = outX
                viewModel.cropHeight = outY
                binding.mainImage.moveSelectionTo(viewModel.cropWidth.toFloat(), viewModel.cropHeight.toFloat())
                if (hasFaces()) zoomListener.placeSelection(true) else zoomListener.centerSelection(true)
            }
        }

        override fun onCancel() { }
    }

    /**
     * In templates mode, back returns to ratios mode; otherwise it asks to discard only when the
     * current selection differs from the saved state.
     */
    override fun onBackPressed() {
        if (viewModel.mode == EditorCropMode.TEMPLATES) {
            viewModel.mode = EditorCropMode.RATIOS
        } else {
            when {
                viewModel.hasChanges(binding.mainImage.selectionRect) -> showDiscardDialog()
                else -> super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.photo.setListener(scaleListener)
        ThemeUtils.applyWindowStyle(this)

        // Only a fresh start reads the intent extras and initializes the view model; after
        // recreation the view model already holds them.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(9))
            viewModel.initialize(operationPosition)
            initialCrop = operationPosition == -1
            if (intent.hasExtra("TEMPLATES")) viewModel.enableTemplates()
            if (intent.hasExtra("CROP_SQUARE_ONLY")) viewModel.enableSquareOnly()
        }

        setupRecyclerViews()
        fillRatiosItems()
        fillTemplatesItems()
        setupAdapterClicks()

        val image = viewModel.photo

        lifecycleScope.launch {
            // Selection geometry depends on the view's measured size, so everything below runs
            // only after layout.
            binding.mainImage.awaitLaidOut()

            zoomControl = ZoomController(viewModel.zoomValues)
            zoomControl.clampZoom()
            // On every zoom state change, the stored crop size is recomputed from the view's
            // scaled width and height.
            zoomControl.zoomState.addObserver { _, _ ->
                val (scaledWidth, scaledHeight) = binding.mainImage.scaledWH
                viewModel.cropWidth = scaledWidth.roundToInt()
                viewModel.cropHeight = scaledHeight.roundToInt()
            }

            zoomListener = SelectionTouchListener(binding.mainImage).apply {
                setTransformController(zoomControl)
                setFitRatio(image.touchX, image.touchY)
                setSideScaleEnabled(true)
                setZoomLevel(viewModel.zoom)
                aspectRatio = viewModel.aspectValue
            }

            // The size calculator applies operations up to operationPosition, and its base size
            // becomes the image's original pixel size.
            with(PhotoSizeCalculator()) {
                operationLimit = operationPosition
                applyOperations()

                with(binding.mainImage) {
                    setOriginalPixels(baseHeight, baseWidth)
                    setAngle(viewModel.angle)
                    setDisplayGrid(true)
                    setZoomState(zoomControl.zoomState)
                    setOnTouchListener(zoomListener)
                    setImage(viewModel.bitmap)
                }
            }

            // Called after setImage, because aspectQuotient comes from the configured view.
            zoomControl.setZoomSource(binding.mainImage.aspectQuotient)

            with(viewModel) {
                // Mode is observed from a nested launch on the main dispatcher; the other
                // observers are registered directly.
                launch(Dispatchers.Main) {
                    modeLive.observe(this@EditorCropActivity, ::applyMode)
                }
                saveState.observe(this@EditorCropActivity, ::handleSaveState)
                ratioIndexLive.observe(this@EditorCropActivity, ::onZoomAction)
                initialCrop = true
                templateIndexLive.observe(this@EditorCropActivity, ::onTemplateSelected)
                angleLive.observe(this@EditorCropActivity, ::setRotationAngle)
                zoomLive.observe(this@EditorCropActivity, zoomListener::applyZoomStep)
                buttonStates.observe(this@EditorCropActivity, ::onButtonStatesChanged)
            }

            // With startIndex -1 the coroutine suspends until segmentation finishes before the
            // initial selection below; otherwise only the segmentation ratio item's enabled state
            // is refreshed.
            if (viewModel.startIndex == -1) startSegmentation() else updateRatiosSelection()

            if (savedInstanceState == null) {
                if (viewModel.startIndex != -1) {
                    binding.mainImage.setDraw(true)
                    binding.mainImage.invalidate()
                } else {
                    // A non-empty segmentation rect selects ratio id -2; ratiosInitial makes
                    // onRatioSelected treat it silently. An empty rect resets the aspect with -4,
                    // which onZoomAction may skip because of skipFirstSelection.
                    if (!viewModel.cropRect.isEmpty) {
                        ratiosInitial = true
                        viewModel.ratioIndex = -2
                    } else {
                        onZoomAction(-4)
                    }
                    updateSelectionIndex(viewModel.templateIndex)
                }
            }
        }
    }

    override fun onDestroy() {
        // Removes the touch listener, zoom observers and face listener registered during setup.
        binding.mainImage.setOnTouchListener(null)
        zoomControl.zoomState.deleteObservers()
        viewModel.photo.setListener(null)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Copies the listener's current aspect ratio into the view model before state is saved.
        viewModel.saveAspectRatio(zoomListener.aspectRatio)
        super.onSaveInstanceState(outState)
    }

    /**
     * Both lists allow a single selection. Each adapter is attached to the shared RecyclerView
     * only when its mode is applied.
     */
    private fun setupRecyclerViews() {
        ratiosItems = ItemAdapter()
        ratiosAdapter = FastAdapter.with(ratiosItems)

        templatesItems = ItemAdapter()
        templatesAdapter = FastAdapter.with(templatesItems)

        ratiosAdapter.getSelectExtension().apply {
            multiSelect = false
            isSelectable = true
        }

        templatesAdapter.getSelectExtension().apply {
            multiSelect = false
            isSelectable = true
        }

        with(binding.recyclerView) {
            RecyclerViewUtils.setupList(this)
            // Turning off change animations makes notifyAdapterItemChanged rebind the item without
            // a cross-fade.
            setHasFixedSize(true)
            (itemAnimator as DefaultItemAnimator?)?.supportsChangeAnimations = false
        }
    }

    /**
     * The first call shows progress and stores the returned bounds in cropRect as left, top,
     * right, bottom; on failure it only hides progress. Every call ends by refreshing the
     * segmentation item's enabled state.
     */
    private suspend fun startSegmentation() {
        if (!segmentationNeeded)
            updateRatiosSelection()
        else {
            segmentationNeeded = false
            showProgress()
            Segmentation.startLocalMLSegmentationBounds().fold({ data ->
                viewModel.cropRect.set(data[0].toFloat(), data[1].toFloat(), data[2].toFloat(), data[3].toFloat())
                dismissProgressDialog()
            }, { _, _, _ -> dismissProgressDialog() })

            updateRatiosSelection()
        }

    }

    private fun applySegmentation() {
        // An initial selection for an existing operation keeps its current selection and does not
        // apply segmentation bounds.
        if (ratiosInitial && operationPosition != -1)
            return

        if (segmentationNeeded)
            // Segmentation has to finish filling cropRect before applySelectionZoom reads it.
            lifecycleScope.launch(Dispatchers.Main) {
                startSegmentation()
                applySelectionZoom()
            }
        else
            applySelectionZoom()
    }

    /**
     * Maps cropRect from bitmap coordinates to view coordinates as (x - rectSrc.left) * scale +
     * rectDst.left, then pads it; an empty rect changes nothing.
     */
    private fun applySelectionZoom() {
        with(viewModel.cropRect) {
            if (!isEmpty) {
                val view = binding.mainImage
                // A quarter of the rect's shorter side is taken from left/top and added to
                // right/bottom, so the selection grows outward on every side.
                val quotient = min(width(), height()) * 0.25f
                val scaleX = view.rectDst.width() / view.rectSrc.width()
                val scaleY = view.rectDst.height() / view.rectSrc.height()
                zoomListener.setSelectionRect(
                    left * scaleX - view.rectSrc.left * scaleX + view.rectDst.left - quotient,
                    top * scaleY - view.rectSrc.top * scaleY + view.rectDst.top - quotient,
                    right * scaleX - view.rectSrc.left * scaleX + view.rectDst.left + quotient,
                    bottom * scaleY - view.rectSrc.top * scaleY + view.rectDst.top + quotient
                )
            }
        }
    }

    private fun updateRatiosSelection() {
        // The item for ratio id -2 is enabled only when segmentation produced a non-empty rect.
        with(viewModel.ratioIds.indexOf(-2)) {
            ratiosAdapter.getItem(this)?.isEnabled = !viewModel.cropRect.isEmpty
            ratiosAdapter.notifyAdapterItemChanged(this)
        }
    }

    private fun fillRatiosItems() {
        ratiosItems.clear()
        // One item for each ratio id, in the same order, so click positions index ratioIds
        // directly.
        ratiosItems.add(viewModel.ratioIds.map { IconTextItem(AspectRatio.getRatioName(it), getRatioIcon(it)) })
    }

    private fun fillTemplatesItems() {
        templatesItems.clear()
        templatesItems.add(
            IconItem(R.id.action_item, R.drawable.ic_back_button).apply {
                setTintResId(R.color.neutrals_fill_primary)
            }
        )
        templatesItems.add(
            viewModel.templateIds.map { iconRes -> ImageModelItem(MiniatureModelZeta(iconRes)) }
        )
    }

    private fun hasFaces(): Boolean {
        val faces = viewModel.photo.faces
        return faces != null && faces.size() != 0
    }

    private fun getRatioIcon(ratioId: Int): Int {
        // Only the segmentation entry has an icon; -1 marks the others as having none.
        return when (ratioId) {
            -2 -> R.drawable.ic_segmentation_with_tint
            else -> -1
        }
    }

    private fun applyMode(mode: EditorCropMode) {
        setTitleForMode(mode)
        when (mode) {
            EditorCropMode.RATIOS -> setupRatiosMode()
            EditorCropMode.TEMPLATES -> setupTemplatesMode()
        }
    }

    private fun onZoomAction(id: Int) {
        // During a new crop, the first emission comes from the observer attached in onCreate and
        // is dropped.
        if (skipFirstSelection && operationPosition == -1) {
            skipFirstSelection = false
            return
        }

        // Before the crop action, zoom state parameters are set: custom size (-3) sets W 0 and H
        // -1, and reset (-4) sets both to -1.
        when (id) {
            -3 -> {
                zoomControl.zoomState.setWParam(0f)
                zoomControl.zoomState.setHParam(-1f)
            }
            -4 -> {
                zoomControl.zoomState.setWParam(-1f)
                zoomControl.zoomState.setHParam(-1f)
            }
        }

        applyCropAction(id)
        onRatioSelected(id)
    }

    private fun onTemplateSelected(index: Int) {
        // Template ids map to adapter positions offset by the back item; an item is selected and
        // scrolled to only when it is not selected already.
        val adapterIndex = viewModel.templateIds.indexOf(index) + 1
        val selectExtension = templatesAdapter.getSelectExtension()

        if (!selectExtension.selections.contains(adapterIndex)) {
            selectExtension.select(adapterIndex)
            if (viewModel.mode == EditorCropMode.TEMPLATES) {
                binding.recyclerView.scrollIntoView(adapterIndex)
            }
        }

        updateSelectionIndex(index)
    }

    private fun onRatioSelected(id: Int) {
        val adapterIndex = viewModel.ratioIds.indexOf(id)
        // A silent selection is the initial segmentation choice. It clears any earlier selection,
        // selects -2 and returns with ratiosInitial still true.
        val silent = ratiosInitial && id == -2
        val selectExtension = ratiosAdapter.getSelectExtension()

        if (!selectExtension.selections.contains(adapterIndex)) {
            if (silent) selectExtension.deselect()
            selectExtension.select(adapterIndex)
            // the initial segmentation selection keeps the first-selection state
            if (silent) return
            // Scrolling is skipped for the initial square choice and whenever the ratios list is
            // not shown.
            if (!ratiosInitial || id != 0) {
                if (viewModel.mode == EditorCropMode.RATIOS) {
                    binding.recyclerView.scrollIntoView(adapterIndex)
                }
            }
        }

        ratiosInitial = false
    }

    private fun setRotationAngle(angle: Float) {
        binding.mainImage.setAngle(angle)
        // Sets the draw flag so the rotated image is drawn.
        binding.mainImage.setDraw(true)
    }

    // -4 resets the aspect, -3 is a custom size, -2 uses the segmentation bounds, 0 is square
    private fun applyCropAction(id: Int) {
        // The square flag is cleared first, and only id 0 sets it again.
        binding.mainImage.setSquare(false)

        if (pendingZoomUpdate) {
            pendingZoomUpdate = false
            val photo = viewModel.photo
            zoomListener.setFitRatio(photo.touchX, photo.touchY)
        }

        when (id) {
            -4 -> {
                zoomListener.resetAspect(true)
            }
            -3 -> {
                // Custom size clears the aspect lock. If the stored size is positive and differs
                // from the current one, the selection moves to it; for example, stored 800x600
                // against scaled 640x480 moves it.
                with(binding.mainImage.scaledWH) {
                    zoomListener.clearAspectRatio()
                    if (viewModel.cropWidth > 0 && viewModel.cropHeight > 0) {
                        if (get(0).roundToInt() != viewModel.cropWidth || get(1).roundToInt() != viewModel.cropHeight)
                            binding.mainImage.moveSelectionTo(viewModel.cropWidth.toFloat(), viewModel.cropHeight.toFloat())
                    }
                    viewModel.cropWidth = get(0).roundToInt()
                    viewModel.cropHeight = get(1).roundToInt()
                }
            }
            -2 -> {
                applySegmentation()
            }
            0 -> {
                zoomListener.applySourceSize(1f, 1f, initialCrop)
                binding.mainImage.setSquare(true)
            }
            else -> {
                // Every other id is a fixed aspect ratio whose width and height come from
                // AspectRatio.
                val dimensions = AspectRatio.getRatioDimensions(id)
                zoomListener.applySourceSize(dimensions[0], dimensions[1], initialCrop)
            }
        }

        // Whatever the action, the view model ends up holding the selection's resulting scaled
        // size.
        with(binding.mainImage.scaledWH) {
            viewModel.cropWidth = get(0).roundToInt()
            viewModel.cropHeight = get(1).roundToInt()
        }

        // On an initial crop without faces, the selection is reset, except for custom size and
        // segmentation, which set it themselves.
        if (!hasFaces() && id != -3 && id != -2 && initialCrop) {
            zoomListener.resetSelection()
        }
    }

    private fun finishWithChange() {
        logSaveEvent(Operation.name(9))
        dismissProgressDialog()
        // RESULT_OK is set only on this path; FINISH_NOTHING_TO_SAVE finishes without setting a
        // result.
        setResult(RESULT_OK)
        finish()
    }

    private fun handleSaveState(state: EditorCropSaveState) {
        when (state) {
            EditorCropSaveState.IDLE -> dismissProgressDialog()
            EditorCropSaveState.WORKING -> showProgress()
            EditorCropSaveState.FINISH_CHANGE_SAVED -> finishWithChange()
            EditorCropSaveState.FINISH_NOTHING_TO_SAVE -> finish()
        }
    }

    private fun updateSelectionIndex(index: Int) {
        // Shows the chosen size template on the image and redraws it.
        binding.mainImage.setSizeTemplate(index)
        binding.mainImage.invalidate()
    }

    private fun setTitleForMode(mode: EditorCropMode) {
        with(binding.titleBar.operationTitle) {
            when (mode) {
                EditorCropMode.RATIOS -> setTitleText(this, R.string.ratios)
                EditorCropMode.TEMPLATES -> setTitleText(this, R.string.templates)
            }
        }
    }

    private fun setupAdapterClicks() {
        ratiosAdapter.onClickListener = { _, _, _, position ->
            viewModel.ratioIndex = viewModel.ratioIds[position]
            if (viewModel.ratioIndex == -3) {
                showCustomCropDialog()
            }
            false
        }

        templatesAdapter.onPreClickListener = { _, _, _, position ->
            if (position == 0) {
                onBackPressed()
                true
            } else {
                false
            }
        }

        templatesAdapter.onClickListener = { _, _, _, position ->
            viewModel.templateIndex = viewModel.templateIds[position - 1]
            false
        }
    }

    private fun showDiscardDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.apply)
            .setMessageId(R.string.discard_crop_changes)
            .setPositiveTextId(R.string.save)
            .setNegativeTextId(com.ironsource.sdk.mediation.R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                // Cancel leaves without saving. Save hands the selection to the view model, whose
                // saveState drives handleSaveState.
                override fun onNegativeClick() {
                    finish()
                }

                override fun onPositiveClick() {
                    viewModel.saveSelection(binding.mainImage.selectionRect)
                }
            }).show(this)
    }

    private fun showCustomCropDialog() {
        with(binding.mainImage) {
            // The dialog starts at the current scaled size. The larger of the two minimum crop
            // sides is used as both minimums, and the larger original side is also passed. The
            // result comes back through cropSizeListener.
            val (width, height) = scaledWH
            ActivityUtils.showResizeDialog(
                this@EditorCropActivity,
                width.roundToInt(),
                height.roundToInt(),
                max(minCropWidth, minCropHeight),
                max(minCropWidth, minCropHeight),
                originalPixelsWidth, originalPixelsHeight,
                max(originalPixelsWidth, originalPixelsHeight),
                R.string.ratios, true, cropSizeListener
            )
        }
    }

    private fun setupRatiosMode() {
        binding.mainImage.setSizeTemplatesScaleEnabled(false)

        binding.recyclerView.run {
            adapter = ratiosAdapter
            // The initial square choice keeps the list at its start; any other ratio is scrolled
            // into view.
            if (!(ratiosInitial && viewModel.ratioIndex == 0)) {
                val id = viewModel.ratioIds.indexOf(viewModel.ratioIndex)
                binding.recyclerView.scrollIntoView(id)
            }
        }

        with(binding.bottomBar) {
            // The bottom bar is rebuilt on each mode switch. Button states come from the last
            // buttonStates value, or enabled if none has arrived yet.
            removeAllViews()
            addSwitchButton { viewModel.switchMode() }
            val selectView = addSelectionButton { viewModel.selectCrop() }
            selectView.isEnabled = viewModel.buttonStates.value?.zoomInEnabled ?: true
            firstActionView = selectView
            val resetView = addResetButton { viewModel.resetCrop() }
            resetView.isEnabled = viewModel.buttonStates.value?.zoomOutEnabled ?: true
            secondActionView = resetView
            val slider = addLayout<View>(R.layout.bar_menu_slider) as EnhancedSlider
            slider.backgroundDrawer = MiddlePointBackgroundDrawer(0f)
            slider.setLabelFormatter { value -> String.format("%d\u00b0", value.toInt()) }
            // Rotation ranges from -15 to 15 degrees in steps of 1, shown as whole degrees and
            // two-way bound to angleLive.
            slider.setSliderValueRange(-15f, 15f, 1f)
            slider.bindFloatLiveData(this@EditorCropActivity, viewModel.angleLive)
            addApplyButton { viewModel.applyCrop(binding.mainImage.selectionRect) }
        }
    }

    private fun setupTemplatesMode() {
        // The template list scrolls to the current template, shifted by one for the back item. The
        // bottom bar keeps only a spacer and apply.
        binding.mainImage.setSizeTemplatesScaleEnabled(viewModel.isSizeTemplatesScale)
        binding.recyclerView.run {
            adapter = templatesAdapter
            val id = viewModel.templateIds.indexOf(viewModel.templateIndex) + 1
            binding.recyclerView.scrollIntoView(id)
        }

        firstActionView = null
        secondActionView = null
        with(binding.bottomBar) {
            removeAllViews()
            addEmptyLayout()
            addApplyButton { viewModel.applyCrop(binding.mainImage.selectionRect) }
        }
    }

    private fun onButtonStatesChanged(states: ZoomControlsState) {
        // Only the buttons of ratios mode react; in templates mode both references are null.
        firstActionView?.isEnabled = states.zoomInEnabled
        secondActionView?.isEnabled = states.zoomOutEnabled
    }
}
