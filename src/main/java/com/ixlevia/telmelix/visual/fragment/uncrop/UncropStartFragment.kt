/*
 * Drives the uncrop start screen. It lists target aspect ratios in a single-select RecyclerView
 * and reshapes a canvas to the view model's chosen ratio by rewriting its ConstraintLayout
 * dimension ratio. The button starts the uncrop when credits exist and otherwise shows a premium
 * dialog, whose dismissal retries. Shared state lives in the activity-scoped UncropViewModel: the
 * chosen ratio, the previously selected position, the bitmap and the results. The ratio list is
 * built only after a non-null bitmap arrives, because it leaves out that bitmap's own ratio.
 * applySize stores custom sizes in preferences, the ratio observer reads them back, and onCancel
 * reselects the earlier item.
 */
package com.ixlevia.telmelix.visual.fragment.uncrop

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.databinding.FragmentUncropStartBinding
import com.ixlevia.telmelix.utils.ActivityUtils
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.visual.fragment.RemoteComputationPremiumFeatureDialog
import com.ixlevia.telmelix.visual.viewmodel.uncrop.UncropOutcome
import com.ixlevia.telmelix.visual.viewmodel.uncrop.UncropViewModel
import com.ixlevia.belnebex.utils.AspectRatio
import com.ixlevia.text2image.data.local.UncropRatio
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.ISelectionListener
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import app.ratio.RatioSizeItem
import by.kirich1409.viewbindingdelegate.viewBinding

class UncropStartFragment : Fragment(R.layout.fragment_uncrop_start), ActivityUtils.CropDialogListener {

    private val ratioItems = ItemAdapter<RatioSizeItem>()
    private val ratioAdapter = FastAdapter.with(ratioItems)

    /**
     * Scoped to the activity, so the chosen ratio and selection index outlive this fragment's
     * view.
     */
    private val viewModel: UncropViewModel by activityViewModels()

    private val binding by viewBinding(FragmentUncropStartBinding::bind)

    /**
     * On selection, the item's width and height are mapped to an UncropRatio and written only when
     * it differs from the current one. On deselection, the item's index is stored for onCancel to
     * restore; indexOf yields -1 if the item is no longer in the list.
     */
    private val ratioSelectionListener = object : ISelectionListener<RatioSizeItem> {
        override fun onSelectionChanged(item: RatioSizeItem, selected: Boolean) {
            if (selected) {
                // A null from fromDimensions, meaning no matching ratio, leaves dimensionRatio
                // untouched.
                UncropRatio.fromDimensions(item.ratioWidth, item.ratioHeight)
                    ?.takeIf { it != viewModel.dimensionRatio }
                    ?.let { viewModel.dimensionRatio = it }
            } else {
                viewModel.previousSelectedPosition = ratioItems.adapterItems.indexOf(item)
            }
        }
    }

    private fun populateRatioList() {
        // Drops the bitmap's own ratio and NONE, so the list offers only ratios that actually
        // change the image.
        val ratios = UncropRatio.entries.filter {
            it != viewModel.originalBitmapRatio && it != UncropRatio.NONE
        }

        val styleDimens = ratios.map { ratio ->
            val w = AspectRatio.getBaseSize(ratio.ratioId).toFloat()
            // Height scales the base size by ratioH / ratioW, e.g. a base size of 40 with ratio 9:16
            // gives 71.1.
            val h = w * ratio.ratioH / ratio.ratioW
            // Each item gets the base width w and the scaled height as its preview size.
            RatioSizeItem(ratioWidth = ratio.ratioW, ratioHeight = ratio.ratioH, size = PointF(w, h))
        }
        // set replaces the contents, so each new bitmap rebuilds the list rather than appending to
        // it.
        ratioItems.set(styleDimens)

        val ratioSelection = ratioAdapter.getSelectExtension()
        ratioSelection.isSelectable = true
        ratioSelection.multiSelect = false
        // Exactly one item stays selected: tapping the selected item cannot clear it, and picking
        // another replaces it.
        ratioSelection.allowDeselection = false

        // Select current dimension ratio
        val currentDimension = viewModel.dimensionRatio
        // Items are matched on the ratioW and ratioH pair. If the current ratio was filtered out,
        // as NONE or the bitmap's ratio, nothing is preselected.
        val currentDimensions = ratioItems.adapterItems.find { it.ratioWidth == currentDimension.ratioW && it.ratioHeight == currentDimension.ratioH }
        if (currentDimensions != null) {
            val index = ratioItems.adapterItems.indexOf(currentDimensions)
            // -1 means no earlier position is recorded, so only the first build sets it.
            if (viewModel.previousSelectedPosition == -1) {
                viewModel.previousSelectedPosition = index
            }
            ratioSelection.select(index)
        }

        // Attached after the initial select, so that programmatic selection does not reach the
        // listener.
        ratioSelection.selectionListener = ratioSelectionListener

        binding.recyclerView.adapter = ratioAdapter
        ratioAdapter.onClickListener = { _, _, item, position ->
            onRatioItemClick(item, position)
        }

        val verticalPadding = resources.getDimensionPixelSize(R.dimen.uncrop_ratio_recycler_view_vertical_padding_half)
        RecyclerUtils.addItemSpacing(binding.recyclerView, verticalPadding)
    }

    /**
     * Selects the tapped item. For auto-size items it also opens the custom size dialog with the
     * stored width and height, each defaulting to 2000. The tag lookup stops a second dialog from
     * stacking on one already shown. The method returns false, so the click is not consumed.
     */
    private fun onRatioItemClick(item: RatioSizeItem, position: Int): Boolean {
        val ratioSelection = ratioAdapter.getSelectExtension()
        ratioSelection.select(position)
        if (item.isAutoSize) {
            if (childFragmentManager.findFragmentByTag("UncropCustomSizeXYFragment") == null) {
                val dialog = UncropCustomSizeXYFragment.newInstance(
                    AppCore.getPreferences().getIntWithDefault("UNCROP_CUSTOM_IMAGE_WIDTH", 2000),
                    AppCore.getPreferences().getIntWithDefault("UNCROP_CUSTOM_IMAGE_HEIGHT", 2000)
                )
                dialog.show(childFragmentManager, "UncropCustomSizeXYFragment")
            }
        }
        return false
    }

    private fun updateCanvasVisibility() {
        val isNone = viewModel.dimensionRatio == UncropRatio.NONE
        // INVISIBLE rather than GONE keeps the canvas's layout space while hidden.
        binding.canvas.visibility = if (isNone) View.INVISIBLE else View.VISIBLE

        if (!isNone) {
            val canvasParams = binding.canvas.layoutParams as ConstraintLayout.LayoutParams
            // Written as "W:H", so a 4:3 ratio becomes "4:3".
            canvasParams.dimensionRatio = "${viewModel.dimensionRatio.ratioW}:${viewModel.dimensionRatio.ratioH}"
        }
    }

    private fun setupCropButton() {
        binding.uncropButton.setOnClickListener { onCropButtonClick(it) }
    }

    private fun onCropButtonClick(v: View) {
        // With no ratio chosen, the tap does nothing.
        if (viewModel.dimensionRatio != UncropRatio.NONE) {
            if (viewModel.isUncropCreditsAvailable()) {
                viewModel.performUncrop()
            } else {
                showPremiumDialog()
            }
        }
    }

    private fun applyCanvasMargins() {
        // Insets the image by the canvas border width on every side so the image sits inside the
        // border; reassigning layoutParams applies the new margins.
        val params = binding.imageView.layoutParams as ConstraintLayout.LayoutParams
        params.marginStart = binding.canvas.borderWidthPixels
        params.marginEnd = binding.canvas.borderWidthPixels
        params.topMargin = binding.canvas.borderWidthPixels
        params.bottomMargin = binding.canvas.borderWidthPixels
        binding.imageView.layoutParams = params
    }

    private fun showPremiumDialog() {
        // Offers a watch-ad button when a rewarded ad is ready; otherwise it shows when credits
        // come back.
        val variant = if (viewModel.isRewardedAdAvailable()) {
            RemoteComputationPremiumFeatureDialog.UIVariant.WithWatchAdButton(R.string.uncrop_watch_ad_button)
        } else {
            RemoteComputationPremiumFeatureDialog.UIVariant.WithNoCreditsLeftMessage(viewModel.creditsRestoreTime)
        }
        val dialog = RemoteComputationPremiumFeatureDialog.newInstance(
            R.string.uncrop,
            "uncrop_tool",
            0,
            "http://cdn.example/banners/long_uncrop.jpg",
            variant
        )
        // Dismissing the dialog retries the uncrop, which runs only if credits have become
        // available meanwhile.
        dialog.show(requireActivity()).setOnDismissListener { retryPendingCrop() }
    }

    private fun setupMenu() {
        // Bound to the view lifecycle at RESUMED, so the menu appears only while the fragment is
        // resumed and goes away with its view.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.confirmation_menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                if (menuItem.itemId == R.id.apply) {
                    viewModel.postUiEvent(UncropOutcome.Ready)
                    return true
                }
                return false
            }

            override fun onPrepareMenu(menu: Menu) {
                val apply = menu.findItem(R.id.apply)
                // Apply is shown only when results exist and are not empty.
                apply.isVisible = !viewModel.resultsLiveData.value.isNullOrEmpty()
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    private fun observeViewModel() {
        // Each ratio change updates the button, the canvas visibility and the canvas aspect.
        viewModel.dimensionRatioLiveData.observe(viewLifecycleOwner) { ratio ->
            binding.uncropButton.isEnabled = ratio != UncropRatio.NONE
            binding.canvas.visibility = if (ratio == UncropRatio.NONE) View.INVISIBLE else View.VISIBLE
            if (ratio.isCustom) {
                // A custom ratio uses the stored pixel size, so with both defaults the aspect is
                // "2000:2000".
                val width = AppCore.getPreferences().getIntWithDefault("UNCROP_CUSTOM_IMAGE_WIDTH", 2000)
                val height = AppCore.getPreferences().getIntWithDefault("UNCROP_CUSTOM_IMAGE_HEIGHT", 2000)
                val canvasParams = binding.canvas.layoutParams as ConstraintLayout.LayoutParams
                canvasParams.dimensionRatio = "$width:$height"
            } else {
                val canvasParams = binding.canvas.layoutParams as ConstraintLayout.LayoutParams
                canvasParams.dimensionRatio = "${ratio.ratioW}:${ratio.ratioH}"
            }
            // Needed because the layout params were changed in place rather than reassigned.
            binding.canvas.requestLayout()
        }

        // The non-null predicate keeps the list from being built before a bitmap exists.
        FilteredLiveData<Bitmap?>(viewModel.bitmapLiveData) { it != null }.observe(viewLifecycleOwner) { bitmap ->
            populateRatioList()
            binding.imageView.setImageBitmap(bitmap)
        }
    }

    private fun retryPendingCrop() {
        if (viewModel.isUncropCreditsAvailable()) {
            viewModel.performUncrop()
        }
    }

    // CropDialogListener implementation
    override fun applySize(width: Int, height: Int) {
        // Stored so that later custom-ratio updates and the next dialog start from these values.
        AppCore.getPreferences().putInt("UNCROP_CUSTOM_IMAGE_WIDTH", width)
        AppCore.getPreferences().putInt("UNCROP_CUSTOM_IMAGE_HEIGHT", height)

        // Update canvas aspect ratio
        val canvasParams = binding.canvas.layoutParams as ConstraintLayout.LayoutParams
        canvasParams.dimensionRatio = "$width:$height"
        binding.canvas.requestLayout()
    }

    /**
     * Clears every selection, then reselects the position recorded before the custom dialog
     * opened.
     */
    override fun onCancel() {
        val position = viewModel.previousSelectedPosition
        val ratioSelection = ratioAdapter.getSelectExtension()
        for (i in ratioSelection.selections) {
            ratioSelection.deselect(i)
        }
        ratioSelection.select(position)
    }

    /**
     * Button, menu, initial canvas state and margins are set up first. The observers come last and
     * later fill the ratio list once the bitmap arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupCropButton()
        setupMenu()
        updateCanvasVisibility()
        applyCanvasMargins()
        observeViewModel()
    }
}
