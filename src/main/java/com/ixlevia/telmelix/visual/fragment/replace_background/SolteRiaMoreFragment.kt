/*
 * Shows a grid of background choices for one category taken from the navigation arguments, built
 * by ObveLioItemFactory from the activity-scoped view model's thumbnail, foreground mask and
 * cookies. Tapping an item sends a preview action to the view model and navigates to the preview
 * screen, while preset thumbnails play overlay animations through PresetOverlayHighlighter. Items
 * are first built only after the pack manager finishes initializing, then rebuilt on each
 * foreground-mask emission and after textures are added or removed. In the Files category, a long
 * press on a user texture starts a multi-selection held by the adapter's select extension, which
 * the menu, back handler and removal dialog all read and reset.
 */
package com.ixlevia.telmelix.visual.fragment.replace_background

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.IconItem
import app.binding.PresetItemBinding2
import app.preset.PresetDialogController
import app.solteria.AlgorithmBackgroundItem
import app.solteria.ColorBackgroundItem
import app.solteria.ObveLioItemFactory
import app.solteria.TextureItem
import app.items.PresetThumbnailItem
import by.kirich1409.viewbindingdelegate.viewBinding
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalCategory
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies
import com.ixlevia.telmelix.data.preset.Preset
import com.ixlevia.telmelix.lazyUnsynchronized as unsafeLazy
import com.ixlevia.telmelix.utils.EditingListener
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.utils.activity_result_api.ImagePickRequest
import com.ixlevia.telmelix.utils.extensions.awaitInitialization
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaPreviewAction
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModel
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModelFactory
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.binding.BindingViewHolder
import com.mikepenz.fastadapter.select.getSelectExtension
import databinding.FragmentReplaceBackgroundMoreBinding
import com.ixlevia.telmelix.visual.components.SpacingItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.presets.PresetOverlayHighlighter
import ui.presets.ViewVisibilityTracker
import kotlin.math.max
import kotlin.math.roundToInt

class SolteRiaMoreFragment : Fragment(R.layout.fragment_replace_background_more) {

    private val binding by viewBinding(FragmentReplaceBackgroundMoreBinding::bind)

    /**
     * Scoped to the activity, so the thumbnail, mask, cookies, segmentation ratio and preset view
     * model are shared with the other screens of that activity.
     */
    private val viewModel: SolteRiaViewModel by activityViewModels {
        val activity = requireActivity()
        SolteRiaViewModelFactory(activity)
    }

    private val args by navArgs<SolteRiaMoreFragmentArgs>()
    /**
     * Holds the whole item list; every rebuild replaces it with set rather than patching single
     * items.
     */
    private val itemsState = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val adapter = FastAdapter.with(itemsState)
    /**
     * Null when the activity does not implement EditingListener, in which case onPause and
     * onResume skip the host notifications; lazy because the activity is not attached at
     * construction.
     */
    private val hostCallbacks by unsafeLazy {
        val activity = requireActivity()
        activity as? EditingListener
    }
    /**
     * Lazy because binding is only usable once the view exists, so the first access must come
     * after onViewCreated; the scroll listener, the long-press handler and item building all drive
     * this same instance.
     */
    private val viewsAnimator by unsafeLazy { PresetOverlayHighlighter(binding.recyclerView, true) }
    private val presetViewModelStateObserver by unsafeLazy {
        val activity = requireActivity() as AppCompatActivity
        val progressDialog = ProgressDialogFragment()
        // onPresetReady is handed over as the callback that runs once a preset requested through
        // loadPreset has loaded.
        PresetDialogController(activity, progressDialog, ::onPresetReady)
    }
    /**
     * Fires for both the add menu item and the icon item; only the first returned Uri is used and
     * an empty result does nothing.
     */
    private val filePicker = ImagePickRequest(this, 101) { it: List<Uri> ->
        if (it.isNotEmpty()) {
            addTexture(it[0])
        }
    }

    /**
     * When scrolling stops, hands the first fully visible cell's overlay to the animator; the cast
     * works because GridLayoutManager extends LinearLayoutManager.
     */
    private inner class FirstVisibleScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, n: Int) {
            if (n == RecyclerView.SCROLL_STATE_IDLE) {
                val position = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                handleScrollIdle(position)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {}
    }

    /**
     * Saves the layout manager's state before swapping the list and restores it afterwards, so the
     * scroll position survives adding or removing a texture.
     */
    private fun reloadItems() {
        val layoutManager = binding.recyclerView.layoutManager!!
        val parcelable = layoutManager.onSaveInstanceState()
        val category = args.category
        itemsState.set(
            createItemsForCategory(
                category,
                viewsAnimator,
                viewModel.thumbnailBitmap,
                viewModel.smallForegroundMask,
                viewModel.cookies
            )
        )
        binding.recyclerView.layoutManager!!.onRestoreInstanceState(parcelable)
    }

    /**
     * Presets, or photos with a ratio of at least 1, use the fixed column count; otherwise the
     * columns come from the texture size scaled by the ratio. Example: screen 1080, spacing 16
     * gives 1048 available; size 200 at ratio 0.5 gives 100, so 10.48 rounds to 10 columns, with 2
     * as the floor.
     */
    private fun calculateColumnCount(): Int {
        return if (args.category is ObveLioLocalCategory.Presets || viewModel.segmentationRatio >= 1.0f) {
            resources.getInteger(R.integer.replace_background_textures_columns)
        } else {
            val spacing = resources.getDimensionPixelSize(R.dimen.margin_normal)
            val dimVal = (resources.getDimensionPixelSize(R.dimen.replace_bg_texture_size) * viewModel.segmentationRatio).toInt()
            val availWidth = resources.displayMetrics.widthPixels - spacing * 2
            max(2, (availWidth.toFloat() / dimVal).roundToInt())
        }
    }

    private fun observeViewModel() {
        presetViewModelStateObserver.observeViewModel(viewLifecycleOwner, viewModel.presetViewModel)

        // The first emission builds the list when it is still empty; later ones rebuild it with
        // the emitted bitmap instead of reading the view model's field, and unlike reloadItems
        // they do not restore the scroll position.
        viewModel.smallForegroundMaskStream.observe(viewLifecycleOwner) { bitmap ->
            if (itemsState.adapterItemCount == 0) {
                submitItems()
            } else {
                itemsState.set(
                    createItemsForCategory(args.category, viewsAnimator, viewModel.thumbnailBitmap, bitmap, viewModel.cookies)
                )
            }
        }
    }

    /**
     * Runs once the preset controller delivers a loaded preset: applies it to the preview, then
     * opens the preview screen.
     */
    private fun onPresetReady(preset: Preset) {
        viewModel.applyPreviewAction(SolteRiaPreviewAction.ApplyPreset(preset))
        val action = SolteRiaMoreFragmentDirections.toPreview()
        findNavController().navigate(action)
    }

    /**
     * Same build as reloadItems but without saving or restoring scroll state, used for the first
     * fill.
     */
    private fun submitItems() {
        val category = args.category
        itemsState.set(
            createItemsForCategory(
                category,
                viewsAnimator,
                viewModel.thumbnailBitmap,
                viewModel.smallForegroundMask,
                viewModel.cookies
            )
        )
    }

    private fun updateTitle() {
        // Returns silently when the host is not an AppCompatActivity, leaving the title unchanged.
        val activity = requireActivity() as? AppCompatActivity ?: return
        activity.supportActionBar?.setTitle(
            args.category.title.getText(requireContext())
        )
    }

    private fun setupRecyclerView() = with(binding.recyclerView) {
        val itemSpacing = resources.getDimensionPixelSize(R.dimen.margin_normal)
        // The column count is fixed here when the view is created; itemHeight recomputes the same
        // count for each build.
        layoutManager = GridLayoutManager(requireContext(), calculateColumnCount())
        addItemDecoration(SpacingItemDecoration(itemSpacing.toFloat()))
        addOnScrollListener(createScrollListener())
        adapter = this@SolteRiaMoreFragment.adapter
    }

    private fun setupAdapter() = with(adapter) {
        // Starts outside selection mode with multi-select allowed; only startSelection switches
        // selection on.
        getSelectExtension().let {
            it.isSelectable = false
            it.multiSelect = true
        }
        // Returns false so the touch still reaches click handling; lifting or cancelling the
        // finger stops any overlay animation a long press started.
        onTouchListener = { _, event, _, _, _ ->
            when (event.action) {
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> stopAllAnimations()
            }
            false
        }
        // While textures are being selected, a tap on a user texture toggles its selection
        onPreClickListener = { _, _, item, position ->
            if (item is TextureItem && TextureRepository.isCustomId(item.getTextureId())) {
                if (toggleSelection(position)) {
                    requireActivity().invalidateOptionsMenu()
                    true
                } else {
                    false
                }
            } else {
                getSelectExtension().isSelectable
            }
        }
        // Each apply branch updates the preview through the view model before navigating, so the
        // preview screen opens with the choice already set; the icon item opens the image picker
        // instead.
        onClickListener = { _, _, item, _ ->
            when (item) {
                is PresetThumbnailItem -> {
                    viewModel.presetViewModel.loadPreset(item.presetName)
                }
                is IconItem -> {
                    filePicker.pickMedia()
                }
                is AlgorithmBackgroundItem -> {
                    viewModel.applyPreviewAction(SolteRiaPreviewAction.ApplyAlgorithm(item.algorithm))
                    findNavController().navigate(SolteRiaMoreFragmentDirections.toPreview())
                }
                is TextureItem -> {
                    viewModel.applyPreviewAction(
                        SolteRiaPreviewAction.ApplyTexture(
                            item.getTextureId(),
                            item.getPackId()
                        )
                    )
                    val action =
                        SolteRiaMoreFragmentDirections.toPreview()
                    findNavController().navigate(action)
                }
                is ColorBackgroundItem -> {
                    viewModel.applyPreviewAction(SolteRiaPreviewAction.ApplyStringColor(item.color))
                    val action =
                        SolteRiaMoreFragmentDirections.toPreview()
                    findNavController().navigate(action)
                }
            }
            false
        }
        // A long press plays a preset preview or starts selecting user textures
        onLongClickListener = { _, _, item, position ->
            when (item) {
                is PresetThumbnailItem -> {
                    startOverlayAnimation(position)
                    true
                }
                is TextureItem -> {
                    if (TextureRepository.isCustomId(item.getTextureId())) {
                        if (startSelection(position)) {
                            requireActivity().invalidateOptionsMenu()
                            true
                        } else {
                            false
                        }
                    } else {
                        getSelectExtension().isSelectable
                    }
                }
                else -> false
            }
        }
    }

    /**
     * Only preset cells use PresetItemBinding2; for any other holder, or a position with no bound
     * holder, nothing happens.
     */
    private fun handleScrollIdle(position: Int) {
        val holder = binding.recyclerView.findViewHolderForAdapterPosition(position) ?: return
        if (holder is BindingViewHolder<*>) {
            (holder.binding as? PresetItemBinding2)?.overlayImage?.let {
                viewsAnimator.setPendingView(it)
            }
        }
    }

    private fun startOverlayAnimation(position: Int) {
        val holder = binding.recyclerView.findViewHolderForAdapterPosition(position) ?: return
        if (holder is BindingViewHolder<*>) {
            (holder.binding as? PresetItemBinding2)?.overlayImage?.let { viewsAnimator.onViewSelected(it) }
        }
    }

    private fun stopAllAnimations() {
        viewsAnimator.resetState()
    }

    /**
     * An empty selection, as when the dialog is opened from select_all, means every user texture
     * is deleted, with a different message; one id or several pick the singular or plural
     * confirmation.
     */
    private fun showRemoveTexturesDialog() {
        // The ids are read before the dialog opens, since the dismiss listener clears the
        // selection as soon as any button is pressed, before the deletion coroutine runs.
        val textureIdList = adapter.getSelectExtension().selectedItems.map { (it as TextureItem).getTextureId() }
        val msgId = when {
            textureIdList.isEmpty() -> R.string.save_texture_remove_message
            textureIdList.size == 1 -> R.string.remove_texture_confirm
            else -> R.string.remove_textures_confirm
        }

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.warning)
            .setMessage(msgId)
            .setPositiveButton(R.string.remove) { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    // Deletion runs on the IO dispatcher; the list reload, selection reset and
                    // menu refresh follow back on the main thread in the view's lifecycle scope.
                    withContext(Dispatchers.IO) {
                        if (textureIdList.isEmpty()) {
                            TextureRepository.getInstance().deleteAllCustom()
                        } else {
                            textureIdList.forEach { TextureRepository.getInstance().deleteCustomTexture(it) }
                        }
                    }

                    reloadItems()
                    resetSelection()
                    requireActivity().invalidateOptionsMenu()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .setOnDismissListener {
                resetSelection()
            }
            .show()
    }

    /**
     * Only Files and Colors get a toolbar menu; providers are tied to the view lifecycle and the
     * RESUMED state, so they disappear with the view and show only while the fragment is resumed.
     */
    private fun setupMenu() {
        when (args.category) {
            is ObveLioLocalCategory.Files -> {
                requireActivity().addMenuProvider(object : MenuProvider {
                    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                        menuInflater.inflate(R.menu.textures_menu, menu)
                    }

                    override fun onPrepareMenu(menu: Menu) {
                        // Remove shows only in selection mode, while select_all shows whenever a
                        // user texture exists; both query the repository each time the menu is
                        // prepared, which invalidateOptionsMenu triggers.
                        menu.findItem(R.id.remove).isVisible =
                            adapter.getSelectExtension().isSelectable && hasCustomTextures()
                        menu.findItem(R.id.select_all).isVisible = hasCustomTextures()
                    }

                    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                        return when (menuItem.itemId) {
                            R.id.add -> {
                                filePicker.pickMedia()
                                true
                            }
                            // Opens the dialog without selecting anything, so confirming it
                            // removes all user textures.
                            R.id.select_all -> {
                                showRemoveTexturesDialog()
                                true
                            }
                            R.id.remove -> {
                                showRemoveTexturesDialog()
                                true
                            }
                            else -> false
                        }
                    }
                }, viewLifecycleOwner, Lifecycle.State.RESUMED)
            }

            is ObveLioLocalCategory.Colors -> {
                requireActivity().addMenuProvider(object : MenuProvider {
                    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                        menuInflater.inflate(R.menu.color_menu, menu)
                    }

                    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                        return when (menuItem.itemId) {
                            R.id.more -> {
                                val action =
                                    SolteRiaMoreFragmentDirections.toColorPalette()
                                findNavController().navigate(action)
                                true
                            }

                            else -> return false
                        }
                    }
                }, viewLifecycleOwner, Lifecycle.State.RESUMED)
            }

            else -> {}
        }
    }

    private fun registerBackCallback() {
        // While selecting, back leaves selection mode and refreshes the menu instead of leaving
        // the screen; the callback is removed along with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            if (adapter.getSelectExtension().isSelectable) {
                resetSelection()
                requireActivity().invalidateOptionsMenu()
            } else {
                findNavController().navigateUp()
            }
        }
    }

    private fun addTexture(selectedImageUri: Uri) {
        // viewModel.addTexture is awaited before reloading, so the new texture is already stored
        // when the list is rebuilt.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.addTexture(requireContext(), selectedImageUri)
            reloadItems()
        }
    }

    /**
     * Pauses preset overlay animations while the screen is not visible and tells the host that
     * editing stopped; onResume undoes both.
     */
    override fun onPause() {
        super.onPause()
        viewsAnimator.setPaused(true)
        hostCallbacks?.onEditingFinished()
    }

    override fun onResume() {
        super.onResume()
        viewsAnimator.setPaused(false)
        hostCallbacks?.onEditingStarted()
    }

    /**
     * Every category except Presets unwraps cookies with !!, so a null value throws; Backgrounds
     * and Textures both build from the pack id argument, and unlisted categories give an empty
     * grid.
     */
    private fun createItemsForCategory(
        category: ObveLioLocalCategory, viewsGroupAnimator: ViewVisibilityTracker, original: Bitmap,
        foreground: Bitmap?, cookies: SolteRiaCookies?
    ): List<IItem<out RecyclerView.ViewHolder>> = with(ObveLioItemFactory) {
        val height = itemHeight()
        when (category) {
            is ObveLioLocalCategory.Classic -> category.buildClassicItems(original, foreground, cookies!!, -1, height, true)

            is ObveLioLocalCategory.Colors -> category.buildColorItems(original, foreground, cookies!!, -1, height, true)

            is ObveLioLocalCategory.Backgrounds -> buildPackItems(args.packId, original, foreground, cookies!!, height, true)

            is ObveLioLocalCategory.Textures -> buildPackItems(args.packId, original, foreground, cookies!!, height, true)

            is ObveLioLocalCategory.Presets -> category.buildPresetItems(viewsGroupAnimator, -1)

            is ObveLioLocalCategory.Files -> buildBackgroundItems(original, foreground, cookies!!, -1, height, true, true)

            is ObveLioLocalCategory.Gradients -> buildDefaultItems(original, foreground, cookies!!, -1, height, true)

            else -> emptyList()
        }
    }

    /** A grid cell's image height: the cell's width at the column count, over the photo's aspect ratio. */
    private fun itemHeight(): Int {
        val spacing = resources.getDimensionPixelSize(R.dimen.margin_normal)
        val columns = calculateColumnCount()
        val width = (resources.displayMetrics.widthPixels - spacing * (columns + 1)) / columns
        return (width / viewModel.segmentationRatio).toInt()
    }

    /**
     * Asks the repository for its current list each call rather than looking at the adapter's
     * items.
     */
    private fun hasCustomTextures() = TextureRepository.getInstance().getTextureList(false).any { TextureRepository.isCustomId(it.id) }

    /** A long press on a user texture starts selecting textures, with that one selected. */
    private fun startSelection(position: Int): Boolean {
        val selection = adapter.getSelectExtension()
        // Returns false when selection mode is already on, so the caller does not refresh the menu
        // again.
        if (selection.isSelectable) return false
        selection.isSelectable = true
        selection.select(position)
        return true
    }

    /** While selecting, a tap toggles the texture; the last one deselected ends the selection. */
    private fun toggleSelection(position: Int): Boolean {
        val selection = adapter.getSelectExtension()
        if (!selection.isSelectable) return false
        selection.toggleSelection(position)
        // Leaving selection mode when nothing is left selected lets the next tap apply a texture
        // again.
        if (selection.selections.isEmpty()) selection.isSelectable = false
        return true
    }

    /**
     * Clears every selected item and leaves selection mode; called after removal, on dialog
     * dismissal and from back.
     */
    private fun resetSelection() {
        val selection = adapter.getSelectExtension()
        selection.deselect()
        selection.isSelectable = false
    }

    private fun createScrollListener() = FirstVisibleScrollListener()

    /**
     * Listeners are set on the adapter before it is attached to the list; observing the view model
     * waits for the pack manager, so no items are built before pack data is ready, and the wait
     * ends with the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        updateTitle()
        registerBackCallback()
        setupMenu()
        setupAdapter()
        setupRecyclerView()
        viewLifecycleOwner.lifecycleScope.launch {
            AppCore.getPackManager<PackItem<*>, Any>().awaitInitialization()
            observeViewModel()
        }
    }
}
