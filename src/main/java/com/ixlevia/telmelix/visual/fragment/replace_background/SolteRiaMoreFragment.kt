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
import animation.PresetOverlayAnimator
import com.ixlevia.telmelix.visual.animation.ViewsGroupAnimator
import buttons.AddButtonItem
import by.kirich1409.viewbindingdelegate.viewBinding
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalCategory
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies
import com.ixlevia.telmelix.data.preset.Preset
import com.ixlevia.telmelix.unsafeLazy
import com.ixlevia.telmelix.utils.FragmentLifecycleListener
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.utils.activity_result_api.ImagePicker
import com.ixlevia.telmelix.utils.extensions.awaitInitialization
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaPreviewAction
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModel
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModelFactory
import databinding.FragmentReplaceBackgroundMoreBinding
import databinding.ItemPresetPreviewBinding
import decoration.SpacingItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import presets.PresetPreviewItem
import presetstate.PresetViewModelStateObserver
import obvelio.ColorPreviewAdapterItem
import obvelio.PreviewAdapterItem
import obvelio.ObveLioItemsFactory
import obvelio.TexturePreviewAdapterItem
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Shows the items of one category taken from the navigation args. Tapping a texture, colour or
 * ready preset applies it to the view model and opens the preview.
 */
class SolteRiaMoreFragment : Fragment(R.layout.fragment_replace_background_more) {

    private val binding by viewBinding(FragmentReplaceBackgroundMoreBinding::bind)

    private val viewModel: SolteRiaViewModel by activityViewModels {
        val activity = requireActivity()
        SolteRiaViewModelFactory(activity)
    }

    private val args by navArgs<SolteRiaMoreFragmentArgs>()
    private val itemsState = nl.a<ml.k<out RecyclerView.ViewHolder>>()
    private val adapter = ml.b.i(itemsState)
    private val selectionManager = hj.d()
    private val hostCallbacks by unsafeLazy {
        val activity = requireActivity()
        activity as? FragmentLifecycleListener
    }
    private val viewsAnimator by unsafeLazy { PresetOverlayAnimator(binding.recyclerView, true) }
    private val presetViewModelStateObserver by unsafeLazy {
        val activity = requireActivity() as AppCompatActivity
        val progressDialog = ProgressDialogFragment()
        PresetViewModelStateObserver(activity, progressDialog, ::onPresetReady)
    }
    /**
     * Request code 101, images only. Only the first picked image is added, and an empty result is
     * ignored.
     */
    private val filePicker = ImagePicker(this, 101, isImagesOnly = true) {
        if (it.isNotEmpty()) {
            addTexture(it[0])
        }
    }

    private inner class FirstVisibleScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, n: Int) {
            if (n == RecyclerView.SCROLL_STATE_IDLE) {
                // The cast holds because the GridLayoutManager set in setupRecyclerView is a
                // LinearLayoutManager.
                val position = (recyclerView.layoutManager as LinearLayoutManager).f2()
                handleScrollIdle(position)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {}
    }

    private fun reloadItems() {
        // The layout state is saved before the items are replaced and restored afterwards, so a
        // reload keeps the scroll position instead of jumping back to the top.
        val layoutManager = binding.recyclerView.layoutManager!!
        val parcelable = layoutManager.onSaveInstanceState()
        val category = args.category
        pl.c.g(
            itemsState,
            pl.c.a(
                itemsState,
                createItemsForCategory(
                    category,
                    viewsAnimator,
                    viewModel.originalBitmap,
                    viewModel.foregroundBitmap,
                    viewModel.cookies
                )
            )
        )
        binding.recyclerView.layoutManager!!.onRestoreInstanceState(parcelable)
    }

    private fun calculateColumnCount(): Int {
        // Presets and previews at scale 1 or more use the fixed column count. Smaller previews fit
        // as many columns as the screen width allows, with at least 2. For example, width 1080 and
        // spacing 16 give 1048 px; size 200 at scale 0.5 gives 100 px; 1048 / 100 = 10.48, which
        // rounds to 10 columns.
        return if (args.category is ObveLioLocalCategory.Presets || viewModel.previewScale >= 1.0f) {
            resources.getInteger(R.integer.replace_background_textures_columns)
        } else {
            val spacing = resources.getDimensionPixelSize(R.dimen.margin_normal)
            val dimVal = (resources.getDimensionPixelSize(R.dimen.replace_bg_texture_size) * viewModel.previewScale).toInt()
            val availWidth = resources.displayMetrics.widthPixels - spacing * 2
            max(2, (availWidth.toFloat() / dimVal).roundToInt())
        }
    }

    private fun observeViewModel() {
        // The foreground observer builds the list on the first emission, while the list is still
        // empty. Later emissions only refresh the previews in place, so scroll and selection state
        // are kept. cookies must be set by the time a foreground arrives.
        presetViewModelStateObserver.observe(viewLifecycleOwner, viewModel.presetLiveData)

        viewModel.foregroundLiveData.observe(viewLifecycleOwner) { bitmap ->
            if (itemsState.u().isEmpty()) {
                submitItems()
            } else {
                itemsState.u().h().filterIsInstance<PreviewAdapterItem>().forEach {
                    it.updatePreview(
                        viewModel.originalBitmap,
                        bitmap,
                        viewModel.cookies!!
                    )
                }
            }
        }
    }

    private fun onPresetReady(preset: Preset) {
        viewModel.onPreviewAction(SolteRiaPreviewAction.ApplyPreset(preset))
        val action = SolteRiaMoreFragmentDirections.toPreview()
        findNavController().navigate(action)
    }

    private fun submitItems() {
        val category = args.category
        itemsState.B(
            createItemsForCategory(
                category,
                viewsAnimator,
                viewModel.originalBitmap,
                viewModel.foregroundBitmap,
                viewModel.cookies
            )
        )
    }

    private fun updateTitle() {
        val activity = requireActivity() as? AppCompatActivity ?: return
        activity.supportActionBar?.w(
            args.category.title.getText(requireContext())
        )
    }

    /**
     * The column count is read once here, so a later previewScale change does not alter the grid
     * until the view is recreated.
     */
    private fun setupRecyclerView() = with(binding.recyclerView) {
        val itemSpacing = resources.getDimensionPixelSize(R.dimen.margin_normal)
        layoutManager = GridLayoutManager(requireContext(), calculateColumnCount())
        addItemDecoration(SpacingItemDecoration(itemSpacing))
        addOnScrollListener(createScrollListener())
        adapter = this@SolteRiaMoreFragment.adapter
    }

    private fun setupAdapter() = with(adapter) {
        hj.c.a(this).let {
            it.L(false)
            it.H(false)
        }
        // A manual preset preview stops when the finger lifts or the gesture is cancelled.
        // Returning false leaves the touch to the normal click handling.
        F0 { _, event, _, _, _ ->
            when (event.action) {
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> stopAllAnimations()
            }
            false
        }
        // While textures are being selected, a tap on a user texture toggles its selection
        E0 { _, _, item, position ->
            if (item is TexturePreviewAdapterItem && TextureRepository.isCustomId(item.textureId)) {
                if (selectionManager.h(this@with, item, position)) {
                    // The menu is rebuilt so the visibility of the remove item follows the new
                    // selection state.
                    requireActivity().invalidateOptionsMenu()
                    true
                } else {
                    false
                }
            } else {
                hj.c.a(this).u()
            }
        }
        C0 { _, _, item, _ ->
            when (item) {
                is PresetPreviewItem -> {
                    viewModel.presetLiveData.l(item.presetName)
                }
                is AddButtonItem -> {
                    filePicker.launch()
                }
                is TexturePreviewAdapterItem -> {
                    viewModel.onPreviewAction(
                        SolteRiaPreviewAction.ApplyTexture(
                            item.textureId,
                            item.packId
                        )
                    )
                    val action =
                        SolteRiaMoreFragmentDirections.toPreview()
                    findNavController().navigate(action)
                }
                is ColorPreviewAdapterItem -> {
                    viewModel.onPreviewAction(SolteRiaPreviewAction.ApplyStringColor(item.color))
                    val action =
                        SolteRiaMoreFragmentDirections.toPreview()
                    findNavController().navigate(action)
                }
            }
            // The click is never reported as consumed.
            false
        }
        // A long press plays a preset preview or starts selecting user textures
        D0 { _, _, item, position ->
            when (item) {
                is PresetPreviewItem -> {
                    startOverlayAnimation(position)
                    true
                }
                is TexturePreviewAdapterItem -> {
                    if (TextureRepository.isCustomId(item.textureId)) {
                        if (selectionManager.g(this@with, item, position)) {
                            requireActivity().invalidateOptionsMenu()
                            true
                        } else {
                            false
                        }
                    } else {
                        hj.c.a(this).u()
                    }
                }
                else -> false
            }
        }
    }

    private fun handleScrollIdle(position: Int) {
        // The holder is null when the position is off screen or not yet laid out, and then nothing
        // plays.
        val holder = binding.recyclerView.findViewHolderForAdapterPosition(position) ?: return
        if (holder is ol.b<*>) {
            (holder.c() as? ItemPresetPreviewBinding)?.presetOverlay?.let {
                viewsAnimator.playAuto(it)
            }
        }
    }

    private fun startOverlayAnimation(position: Int) {
        val holder = binding.recyclerView.findViewHolderForAdapterPosition(position) ?: return
        if (holder is ol.b<*>) {
            (holder.c() as? ItemPresetPreviewBinding)?.presetOverlay?.let { viewsAnimator.playManual(it) }
        }
    }

    private fun stopAllAnimations() {
        viewsAnimator.stopManual()
    }

    private fun showRemoveTexturesDialog() {
        // The cast relies on selection only ever being entered through custom
        // TexturePreviewAdapterItem entries.
        val textureIdList = hj.c.a(adapter).v().map { (it as TexturePreviewAdapterItem).textureId }
        // An empty selection means every custom texture is removed, as seen in the dialog's
        // message and in the positive action.
        val msgId = when {
            textureIdList.isEmpty() -> R.string.save_texture_remove_message
            textureIdList.size == 1 -> R.string.remove_texture_confirm
            else -> R.string.remove_textures_confirm
        }

        AlertDialog.Builder(requireContext())
            .p(R.string.warning)
            .e(msgId)
            .setPositiveButton(R.string.remove) { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    // Removal runs off the main thread. The list reload and menu refresh run after
                    // it returns, on the scope's main dispatcher.
                    withContext(Dispatchers.b()) {
                        if (textureIdList.isEmpty()) {
                            TextureRepository.getInstance().removeAllCustomTextures()
                        } else {
                            TextureRepository.getInstance().removeTextures(textureIdList)
                        }
                    }

                    reloadItems()
                    selectionManager.a(adapter)
                    requireActivity().invalidateOptionsMenu()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .setOnDismissListener {
                // This runs on every dismissal, including cancel and tapping outside, as well as
                // after the positive button.
                selectionManager.a(adapter)
            }
            .q()
    }

    private fun setupMenu() {
        when (args.category) {
            is ObveLioLocalCategory.Files -> {
                // The provider is bound to the view lifecycle and only shows while the fragment is
                // resumed, so it is removed with the view and never duplicated across view
                // recreations.
                requireActivity().addMenuProvider(object : MenuProvider {
                    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                        menuInflater.inflate(R.menu.textures_menu, menu)
                    }

                    override fun onPrepareMenu(menu: Menu) {
                        // Remove appears only when custom textures exist and the same adapter
                        // condition checked in the back handler holds.
                        menu.findItem(R.id.remove).isVisible =
                            hj.c.a(adapter).u() && TextureRepository.getInstance().hasCustomTextures()
                        menu.findItem(R.id.select_all).isVisible = TextureRepository.getInstance().hasCustomTextures()
                    }

                    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                        return when (menuItem.itemId) {
                            R.id.add -> {
                                filePicker.launch()
                                true
                            }
                            R.id.select_all -> {
                                // Select all and remove open the same dialog. With nothing
                                // selected, confirming removes all custom textures.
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
        // Back first calls the same selection call the dialog uses and refreshes the menu. It only
        // reaches the nav controller when that adapter condition is false. The callback goes away
        // with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            if (hj.c.a(adapter).u()) {
                selectionManager.a(adapter)
                requireActivity().invalidateOptionsMenu()
            } else {
                findNavController().Y()
            }
        }
    }

    private fun addTexture(selectedImageUri: Uri) {
        viewLifecycleOwner.lifecycleScope.launch {
            // The list is reloaded after the texture is added so the new file appears. If the view
            // is destroyed first, the coroutine is cancelled and no reload happens.
            viewModel.addTexture(requireContext(), selectedImageUri)
            reloadItems()
        }
    }

    override fun onPause() {
        super.onPause()
        // Preset animations are paused while the fragment is not resumed. The host is notified
        // only if the activity implements FragmentLifecycleListener.
        viewsAnimator.setPaused(true)
        hostCallbacks?.onFragmentPaused()
    }

    override fun onResume() {
        super.onResume()
        viewsAnimator.setPaused(false)
        hostCallbacks?.onFragmentResumed()
    }

    /**
     * Every category except Presets needs cookies and fails on null. Presets use the shared
     * animator instead. Backgrounds and Textures take their items from args.packId, and unknown
     * categories produce an empty list.
     */
    private fun createItemsForCategory(
        category: ObveLioLocalCategory, viewsGroupAnimator: ViewsGroupAnimator, original: Bitmap?,
        foreground: Bitmap?, cookies: SolteRiaCookies?
    ): List<ml.k<out RecyclerView.ViewHolder>> = when (category) {
        is ObveLioLocalCategory.Classic -> ObveLioItemsFactory.createClassicItems(
            category, original, foreground, cookies!!, -1, 0, true
        )

        is ObveLioLocalCategory.Colors -> ObveLioItemsFactory.createColorItems(
            category, original, foreground, cookies!!, -1, 0, true
        )

        is ObveLioLocalCategory.Backgrounds -> ObveLioItemsFactory.createPackItems(
            args.packId, original, foreground, cookies!!, 0, true
        )

        is ObveLioLocalCategory.Textures -> ObveLioItemsFactory.createPackItems(
            args.packId, original, foreground, cookies!!, 0, true
        )

        is ObveLioLocalCategory.Presets -> ObveLioItemsFactory.createPresetItems(
            category, viewsGroupAnimator, -1
        )

        is ObveLioLocalCategory.Files -> ObveLioItemsFactory.createFileItems(
            original, foreground, cookies!!, -1, 0, false, true
        )

        is ObveLioLocalCategory.Gradients -> ObveLioItemsFactory.createGradientItems(
            original, foreground, cookies!!, -1, 0, true
        )

        else -> emptyList()
    }

    private fun createScrollListener() = FirstVisibleScrollListener()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        updateTitle()
        registerBackCallback()
        // setupMenu and setupAdapter run before the recycler view receives the adapter, so the
        // listeners and menu exist before any item is shown.
        setupMenu()
        setupAdapter()
        setupRecyclerView()
        viewLifecycleOwner.lifecycleScope.launch {
            // Observation, and so the first item list, starts only after the package store has
            // finished initialising. If the view is destroyed before then, the coroutine is
            // cancelled and nothing is observed.
            AppCore.getPackManager<PackItem<*>, Any>().awaitInitialization()
            observeViewModel()
        }
    }
}
