/*
 * Runs the background-replacement main screen: the photo with an overlay on top, and a vertical
 * list of category rows from which the user picks an algorithm, color, texture, pack, preset or
 * own image. Each pick becomes a SolteRiaPreviewAction handed to the activity-scoped
 * SolteRiaViewModel, followed by navigation to the preview destination. The view model is observed
 * only after the pack manager finishes initialization, so rows and bitmaps appear after that wait.
 * Remote mask enhancement runs through maskSettingsViewModel, whose state LiveData drives the
 * enhance button, progress overlay and error dialogs. The premium and credits dialogs loop back
 * through applyRemoteMaskIfReady, and several paths read viewModel.cookies with !!, so cookies
 * must be set before the list or buttons are used.
 */
package com.ixlevia.telmelix.visual.fragment.replace_background

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.ai.segmentation.Segmentation
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalCategory
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalTag
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies
import com.ixlevia.telmelix.data.cookies.SegmentationTask
import com.ixlevia.telmelix.data.preset.Preset
import com.ixlevia.telmelix.databinding.FragmentSolteRiaMainBinding
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.ActivityUtils
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import com.ixlevia.telmelix.utils.FragmentTransactions
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.activity_result_api.ImagePickRequest
import com.ixlevia.telmelix.utils.extensions.awaitInitialization
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.components.PackDownloadRequest
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.fragment.PSPackContentDialog
import com.ixlevia.telmelix.visual.fragment.RemoteComputationPremiumFeatureDialog
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.PackEventListener
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel.RemoteSegmentationState
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaPreviewAction
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaState
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModel
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModelFactory
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import app.preset.PresetDialogController
import app.decor.LinearSpacingDecoration
import app.adapters.IconItem
import app.solteria.AlgorithmBackgroundItem
import app.solteria.CategoryItem
import app.solteria.ColorBackgroundItem
import app.solteria.LocalTagsAdapter
import app.solteria.PackItem
import app.solteria.Text2ImageCategoryAdapter
import app.solteria.TextureItem
import kotlinx.coroutines.launch
import app.items.PresetThumbnailItem
import selection.ContentSelectionCallback
import listeners.TrimAreaListener
import by.kirich1409.viewbindingdelegate.viewBinding
import ui.presets.PresetOverlayHighlighter
import ui.presets.ViewVisibilityTracker

/**
 * Implements ContentSelectionCallback so that an externally selected pack id goes through the same
 * openMoreScreen checks as a tapped pack.
 */
class SolteRiaMainFragment : Fragment(R.layout.fragment_replace_background_main), ContentSelectionCallback {
    /**
     * Only usable while the view exists; every use below sits in a view callback, a click listener
     * or an observer bound to viewLifecycleOwner.
     */
    private val binding by viewBinding(FragmentSolteRiaMainBinding::bind)

    /**
     * Activity-scoped, so cookies, tmpCookies and the sub view models are the same instance seen
     * by the preview and mask-settings destinations this screen navigates to.
     */
    private val viewModel by activityViewModels<SolteRiaViewModel> {
        SolteRiaViewModelFactory(requireActivity())
    }
    /**
     * Built on first access, which is observeViewModel; the activity must be an AppCompatActivity
     * or the cast in createPresetHelper throws.
     */
    private val presetHelper by lazyUnsynchronized { createPresetHelper() }
    /**
     * The three host callbacks are filled in onAttach by safe casts and stay null when the
     * activity does not implement the matching interface.
     */
    private var hostCallbacks: TrimAreaListener? = null
    private var editorCallbacks: PackEventListener? = null
    private var layersCallbacks: BaseLayersPhotoView.HistoryRestoreListener? = null
    /**
     * Holds mixed row types; updateItems replaces its whole content, while addTexture,
     * updateEnhancedBitmaps and updatePixabayTags scan its current items by type.
     */
    private val adapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    /**
     * Shared by every CategoryItem row; it always reports the click as not consumed, because
     * handleItemClick returns false.
     */
    private val itemClickListener:
        (View?, IAdapter<IItem<out RecyclerView.ViewHolder>>, IItem<out RecyclerView.ViewHolder>, Int) -> Boolean =
        { view, _, item, _ ->
            handleItemClick(view, item)
        }
    /**
     * Created in onViewCreated before the view model is observed, so createItems can pass it to
     * each CategoryItem; paused and resumed together with the fragment.
     */
    private var overlayHighlighter: ViewVisibilityTracker? = null

    /**
     * Created as a field initializer so it exists from construction; only the first uri the picker
     * returns is used, see onUrisPicked.
     */
    private val pickImageLauncher =
        ImagePickRequest(
            fragment = this,
            identifier = 101,
            callback = { uris ->
                onUrisPicked(uris)
            }
        )

    override fun onContentSelected(packId: Int) {
        openMoreScreen(packId)
    }

    /**
     * A safe cast gives null instead of throwing when the host lacks an interface.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostCallbacks = context as? TrimAreaListener
        editorCallbacks = context as? PackEventListener
        layersCallbacks = context as? BaseLayersPhotoView.HistoryRestoreListener
    }

    override fun onPause() {
        super.onPause()
        overlayHighlighter?.setPaused(true)
    }

    override fun onResume() {
        super.onResume()
        // Restores the title that navigateToMaskSettings replaces with the options title.
        overlayHighlighter?.setPaused(false)
        (requireActivity() as? AppCompatActivity)?.supportActionBar?.title = getString(R.string.background)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate; requireActivity already works because the fragment is
        // attached by now.
        attachPremiumDialogListener()
        super.onCreate(savedInstanceState)
    }

    /**
     * Setup order matters: the highlighter and the recycler view must exist before
     * observeViewModel can build rows into the adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        overlayHighlighter =
            PresetOverlayHighlighter(
                binding.recyclerView,
                true
            )
        setupButtons()
        setupMenu()
        setupBackPressed()
        setupPhotoView()
        setupRecyclerView(resources.getDimensionPixelSize(R.dimen.preset_list_item_margin))

        // Observers are registered only after the pack manager reports initialization; the
        // coroutine is cancelled if the view is destroyed first, in which case nothing is
        // observed.
        viewLifecycleOwner.lifecycleScope.launch {
            AppCore.getPackManager<com.ixlevia.telmelix.data.PackItem<*>, Any>().awaitInitialization()
            observeViewModel()
        }
    }

    private fun createPresetHelper() =
        PresetDialogController(
            requireActivity() as AppCompatActivity,
            ProgressDialogFragment()
        ) { preset ->
            onPresetReady(preset)
        }

    private fun setupButtons() {
        binding.previewButton.setOnClickListener { onDuplicateClick(it) }
        binding.settingsButton.setOnClickListener { onSettingsClick(it) }
        binding.enhanceMask.setOnClickListener { onEnhanceClick(it) }
        // Visibility is computed once here; afterwards only isEnabled changes, through
        // observeMaskSettings and updateEnhanceEnabled.
        binding.enhanceMask.isVisible = viewModel.maskSettingsViewModel.canEnhance
        // The lock shows while enhancing is possible but no reward has been watched yet.
        binding.enhanceMaskLock.isVisible =
            viewModel.maskSettingsViewModel.canEnhance && !viewModel.maskSettingsViewModel.isRewardWatched
    }

    /**
     * The preview screen gets a clone of cookies through tmpCookies rather than the
     * instance itself. cookies must be non-null here or !! throws.
     */
    private fun onDuplicateClick(view: View) {
        viewModel.tmpCookies = viewModel.cookies!!.cloneObject()
        navigateToPreview()
    }

    private fun onSettingsClick(view: View) {
        navigateToMaskSettings()
    }

    /**
     * Branch order decides the outcome: with isRewardWatched and isEnhanceLocked both true, the
     * reward branch wins and no dialog appears.
     */
    private fun onEnhanceClick(view: View) {
        when {
            viewModel.maskSettingsViewModel.isRewardWatched -> viewModel.maskSettingsViewModel.onWatchRewardAd()
            viewModel.maskSettingsViewModel.isEnhanceLocked -> showCreditsDialog()
            else -> showPremiumDialog()
        }
    }

    private fun attachPremiumDialogListener() {
        val fm = requireActivity().supportFragmentManager
        // Registered on the activity's fragment manager, so every
        // RemoteComputationPremiumFeatureDialog attached there gets the watch-ad listener, whoever
        // created it.
        FragmentTransactions.addFragmentAttachedListener(fm) { f ->
            bindPremiumDialog(f)
        }
    }

    private fun bindPremiumDialog(fragment: Fragment) {
        if (fragment is RemoteComputationPremiumFeatureDialog) {
            // After an ad is watched, the rewarded flag is stored together with the current remote
            // credits used (zero when none), then the remote mask is applied if allowed.
            fragment.setOnWatchAdListener {
                AppCore.getPreferences().putBoolean("REMOTE_SEGMENTATION_REWARDED_WATCHED", true)
                val currentCredits = Segmentation.getRemoteCreditsUsedOrZero()
                AppCore.getPreferences().putInt("REMOTE_SEGMENTATION_REWARDED_COUNT", currentCredits)
                applyRemoteMaskIfReady()
            }
        }
    }

    /**
     * spacing becomes the third decoration argument; onViewCreated passes the same dimension that
     * spacingBetween reads.
     */
    private fun setupRecyclerView(spacing: Int) {
        binding.recyclerView.apply {
            val spacingBetween = resources.getDimensionPixelSize(R.dimen.preset_list_item_margin)
            val edgeSpacing = resources.getDimensionPixelSize(R.dimen.preset_list_item_margin_edge)
            // A zero change duration keeps notifyItemChanged, as used in addTexture, from playing
            // a change animation on the refreshed rows.
            itemAnimator?.changeDuration = 0L
            layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
            addItemDecoration(LinearSpacingDecoration(0, spacingBetween, spacing, edgeSpacing))
            adapter = FastAdapter.with(this@SolteRiaMainFragment.adapter)
        }
    }

    private fun setupPhotoView() {
        binding.photoView.apply {
            // Starts from the session bitmap; mainBitmapStream replaces it later through
            // setPreviewBitmap.
            setImageBitmap(PhotoHolderManager.getInstance().session2.bitmap)
            attacher.setZoomable(false)
            // Each matrix change re-clips the overlays to the displayed image rectangle, so they
            // never draw outside the photo.
            attacher.setOnMatrixChangeListener { displayRect -> updateClipBounds(displayRect) }
        }
    }

    private fun updateClipBounds(displayRect: RectF) {
        // roundOut takes the smallest integer rect that encloses the float rect, for example
        // (10.2, 5.7, 100.1, 50.5) becomes (10, 5, 101, 51); each view gets its own Rect.
        binding.overlayLayout.clipBounds = Rect().also { displayRect.roundOut(it) }
        binding.overlay.clipBounds = Rect().also { displayRect.roundOut(it) }
    }

    private fun showErrorDialog(details: String) {
        SimpleDialogFragment
            .newBuilder()
            .setTitleId(R.string.photo_editor)
            .setMessageId(R.string.sorry_something_went_wrong)
            .setPositiveTextId(R.string.send)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    // The positive button sends the error details through the support email
                    // helper.
                    ActivityNavigationHelper.sendSupportEmail(requireActivity(), details)
                }
            })
            .show(requireActivity())
    }

    private fun showPackContentDialog(packId: Int) {
        val args = PackDownloadRequest(packId)
        val dialog =
            PSPackContentDialog.newInstance(
                args,
                PackContentDialog.PackContentDialogContinueAction.DISMISS,
                0,
                null
            )

        // Added to the child fragment manager with commitAllowingStateLoss, so the dialog can
        // still be added after state is saved, though it may not be restored afterwards.
        childFragmentManager
            .beginTransaction()
            .setReorderingAllowed(true)
            .add(dialog, "PackContentDialog")
            .commitAllowingStateLoss()
    }

    private fun showPremiumDialog() {
        // With an ad available the dialog offers a watch-ad button; otherwise it shows the
        // remaining credits from maskSettingsViewModel.
        val uiVariant =
            if (viewModel.maskSettingsViewModel.canWatchAd()) {
                RemoteComputationPremiumFeatureDialog.UIVariant.WithWatchAdButton(
                    R.string.text2image_tap_to_unlock
                )
            } else {
                RemoteComputationPremiumFeatureDialog.UIVariant.WithNoCreditsLeftMessage(
                    viewModel.maskSettingsViewModel.credits
                )
            }
        val dialog = RemoteComputationPremiumFeatureDialog.newInstance(
            titleRes = R.string.custom_background_feature_title,
            featureName = "segmentation",
            bannerRes = R.drawable.banner_remote_segmentation,
            uiVariant = uiVariant,
        )
        // On dismiss, the remote mask is applied if a reward was watched while the dialog was
        // open.
        dialog.show(requireActivity()).setOnDismissListener {
            applyRemoteMaskIfReady()
        }
    }

    private fun setProgressInProgress() {
        viewModel.applyCookiesProgressState = ProgressState.IN_PROGRESS
    }

    private fun showCreditsDialog() {
        // Credits come from preferences and read as 0 when the key is absent.
        val credits = AppCore.getPreferences().getIntWithDefault("PW_SEGMENTATION_CREDITS", 0)
        val creditsVariant = RemoteComputationPremiumFeatureDialog.UIVariant.WithCredits(credits)
        val dialog = RemoteComputationPremiumFeatureDialog.newInstance(
            titleRes = R.string.custom_background_feature_title,
            bannerRes = R.drawable.banner_remote_segmentation,
            uiVariant = creditsVariant,
        )
        dialog.show(requireActivity())
            .setOnBuyClickListener {
                onBuyCreditsClick()
            }
            .setOnDismissListener {
                applyRemoteMaskIfReady()
            }
    }

    private fun onBuyCreditsClick() {
        // Buying routes into the same maskSettingsViewModel call used after a reward is watched.
        viewModel.maskSettingsViewModel.onWatchRewardAd()
    }

    private fun showDiscardDialog() {
        SimpleDialogFragment
            .newBuilder()
            .setTitleId(R.string.warning)
            .setMessageId(R.string.discard_changes)
            .setPositiveTextId(R.string.apply)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onNegativeClick() {
                    // Discarding resets the mask settings only when operationIndex is -1, and then
                    // ends the screen with nothing to save.
                    if (viewModel.operationIndex == -1) {
                        viewModel.maskSettingsViewModel.reset()
                    }
                    viewModel.state = SolteRiaState.FINISH_NOTHING_TO_SAVE
                }

                override fun onPositiveClick() {
                    viewModel.save()
                }
            })
            .show(requireActivity())
    }

    private fun setupMenu() {
        // The provider is active only while the view is RESUMED and is removed with the view
        // lifecycle; the save item does the same as the preview button.
        requireActivity().addMenuProvider(
            object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    menuInflater.inflate(R.menu.common_menu, menu)
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    val id = menuItem.itemId
                    if (id == R.id.save) {
                        viewModel.tmpCookies = viewModel.cookies!!.cloneObject()
                        navigateToPreview()
                        return true
                    }
                    return false
                }
            },
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
    }

    private fun navigateToMaskSettings() {
        val action = SolteRiaMainFragmentDirections.toEditMask()
        findNavController().navigate(action)
        (requireActivity() as AppCompatActivity).supportActionBar?.title =
            getString(R.string.options)
    }

    private fun setupBackPressed() {
        // Tied to the view lifecycle and never disabled, so while the view exists every back press
        // reaches onBackPressed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            onBackPressed(this)
        }
    }

    private fun onBackPressed(backPressedCallback: OnBackPressedCallback) {
        when {
            // Unsaved changes ask first through showDiscardDialog; otherwise the state switches
            // straight to FINISH_NOTHING_TO_SAVE.
            viewModel.hasChanges() -> showDiscardDialog()
            else -> viewModel.state = SolteRiaState.FINISH_NOTHING_TO_SAVE
        }
    }

    private fun openMoreScreen(packId: Int) {
        // A -1 id and an uninstalled pack are both ignored without feedback.
        if (packId == -1) return

        val pack = AppCore.getPackManager<com.ixlevia.telmelix.data.PackItem<*>, Any>().getPack(packId)
        if (pack.isInstalled.not()) return

        // Content type 5 opens the first Textures category and 7 the first Backgrounds category;
        // first() throws if categories holds no such entry, and other types do nothing.
        when (pack.getContentType()) {
            5 -> {
                val action = SolteRiaMainFragmentDirections.toMoreScreen(
                    viewModel.categories.filterIsInstance<ObveLioLocalCategory.Textures>().first(),
                    packId,
                )
                findNavController().navigate(action)
            }

            7 -> {
                val action = SolteRiaMainFragmentDirections.toMoreScreen(
                    viewModel.categories.filterIsInstance<ObveLioLocalCategory.Backgrounds>().first(),
                    packId,
                )
                findNavController().navigate(action)
            }

            else -> Unit
        }
    }

    private fun addTexture(uri: Uri) {
        viewLifecycleOwner.lifecycleScope.launch {
            // The scroll state is saved before the view model adds the texture, and restored after
            // the Files rows are refreshed, so the list keeps its position.
            val savedLayoutManager = binding.recyclerView.layoutManager!!.onSaveInstanceState()
            val packId = viewModel.addTexture(requireContext(), uri)
            // Only CategoryItem rows holding the Files category are redrawn, since the added file
            // belongs there.
            adapter.itemList.items.forEachIndexed { index, item ->
                if (item is CategoryItem && item.category is ObveLioLocalCategory.Files) {
                    adapter.fastAdapter?.notifyItemChanged(index)
                }
            }
            binding.recyclerView.layoutManager!!.onRestoreInstanceState(savedLayoutManager)

            // The new texture is previewed right away, and navigation to preview follows in the
            // same coroutine.
            viewModel.applyPreviewAction(SolteRiaPreviewAction.ApplyTexture(packId, 0))
            navigateToPreview()
        }
    }

    private fun openCategory(category: ObveLioLocalCategory) {
        // Backgrounds and Textures open the add-ons screen; any other category opens the more
        // screen with -1 as its pack id.
        if (category is ObveLioLocalCategory.Backgrounds) {
            val args = SolteRiaMainFragmentDirections.toMoreAddonsScreen(category)
            findNavController().navigate(args)
        } else if (category is ObveLioLocalCategory.Textures) {
            val args = SolteRiaMainFragmentDirections.toMoreAddonsScreen(category)
            findNavController().navigate(args)
        } else {
            val args = SolteRiaMainFragmentDirections.toMoreScreen(category, -1)
            findNavController().navigate(args)
        }
    }

    private fun onUrisPicked(uris: List<Uri>) {
        // An empty result, as when nothing is picked, is ignored; with several uris only the first
        // is added.
        if (uris.isNotEmpty()) {
            addTexture(uris[0])
        }
    }

    private fun navigateToPreview() {
        val action = SolteRiaMainFragmentDirections.toPreview()
        findNavController().navigate(action)
    }

    /**
     * Pixabay gets a tags row seeded with the current tags, or an empty list if none have arrived
     * yet. Text2Image gets its own row. Every other category gets a CategoryItem, which needs
     * cookies to be non-null.
     */
    private fun createItems(categories: List<ObveLioLocalCategory>): List<IItem<out RecyclerView.ViewHolder>> {
        return categories.map { category ->
            if (category is ObveLioLocalCategory.Pixabay) {
                LocalTagsAdapter(
                    viewModel.pixabayViewModel.tags.value.orEmpty().toMutableList(),
                    ::openPixabaySearch,
                    ::openPixabayRecentTags,
                    ::openPixabayTag,
                    ::openPixabayMoreTags,
                )
            } else if (category is ObveLioLocalCategory.Text2Image) {
                Text2ImageCategoryAdapter(category, ::openText2Image)
            } else {
                CategoryItem(
                    requireContext(),
                    category,
                    viewModel.segmentationRatio,
                    overlayHighlighter,
                    itemClickListener,
                    View.OnClickListener { openCategory(category) }
                ).apply {
                    // Rows start from the current small mask; updateEnhancedBitmaps later pushes
                    // newer masks into the same rows.
                    updateItems(viewModel.thumbnailBitmap, viewModel.smallForegroundMask, viewModel.cookies!!)
                }
            }
        }
    }

    private fun openPixabaySearch() {
        findNavController().navigate(
            SolteRiaMainFragmentDirections.toPixabayTag(ObveLioLocalTag.UserTag(""))
        )
    }

    private fun openPixabayRecentTags() {
        findNavController().navigate(
            SolteRiaMainFragmentDirections.toPixabayRecentTag()
        )
    }

    private fun openPixabayTag(tag: ObveLioLocalTag) {
        findNavController().navigate(
            SolteRiaMainFragmentDirections.toPixabayTag(tag)
        )
    }

    private fun openPixabayMoreTags() {
        findNavController().navigate(
            SolteRiaMainFragmentDirections.toPixabayMoreTags()
        )
    }

    private fun openText2Image() {
        findNavController().navigate(
            SolteRiaMainFragmentDirections.toText2Image()
        )
    }

    private fun observeMaskSettings() {
        val maskSettingsViewModel = viewModel.maskSettingsViewModel
        // Each handled state is followed by resetState, so a state already handled is not acted on
        // again when LiveData redelivers its last value to a new observer.
        maskSettingsViewModel.stateLiveData.observe(viewLifecycleOwner) { state ->
            when (state) {
                RemoteSegmentationState.StateInProgress -> {
                    // The button stays disabled for the whole request; the error branch re-enables
                    // it.
                    binding.enhanceMask.isEnabled = false
                    setProgressInProgress()
                    maskSettingsViewModel.resetState()
                }
                is RemoteSegmentationState.StateError -> {
                    binding.enhanceMask.isEnabled = true
                    setProgressIdle()
                    when (state.reason) {
                        ErrorReason.CONNECTION_ERROR -> AppToast.show(requireContext(), R.string.no_connection, AppToast.Duration.LONG)
                        ErrorReason.API_OBSOLETE_AND_GONE -> ActivityUtils.showApiObsoleteDialog(requireActivity())
                        ErrorReason.CANCELLED -> Unit
                        else -> showErrorDialog("$state\n" + state.details.map { (k, v) -> "$k = $v" }.joinToString("\n"))
                    }
                    maskSettingsViewModel.resetState()
                }
                is RemoteSegmentationState.StateRemoteResult -> {
                    // Progress returns to idle only after onRemoteSegmentationFinished returns, so
                    // the overlay stays up while the result is applied.
                    viewLifecycleOwner.lifecycleScope.launch {
                        AppCore.getPreferences().putBoolean("REMOTE_SEGMENTATION_USED", true)
                        viewModel.onRemoteSegmentationFinished(state.maskPixels, state.width, state.height, state.resultId)
                        maskSettingsViewModel.resetState()
                        setProgressIdle()
                    }
                }
                else -> Unit
            }
        }
    }

    private fun observeViewModel() {
        // All observers are bound to viewLifecycleOwner and stop with the view.
        presetHelper.observeViewModel(viewLifecycleOwner, viewModel.presetViewModel)
        viewModel.categoriesStream.observe(viewLifecycleOwner) { newItems -> updateItems(newItems) }
        viewModel.smallForegroundMaskStream.observe(viewLifecycleOwner) { bitmap -> updateEnhancedBitmaps(bitmap) }
        viewModel.mainBitmapStream.observe(viewLifecycleOwner) { bitmap -> setPreviewBitmap(bitmap) }
        viewModel.applyProgress.observe(viewLifecycleOwner) { updateProgressVisibility(it) }
        viewModel.tmpCookiesLiveData.observe(viewLifecycleOwner) { cookies -> updateEnhanceEnabled(cookies) }
        viewModel.pixabayViewModel.tags.observe(viewLifecycleOwner) { tags -> updatePixabayTags(tags) }
        observeMaskSettings()
    }

    private fun updateProgressVisibility(progressState: ProgressState) {
        // The progress indicator and the overlay are shown together, only in IN_PROGRESS.
        val isInProgress = progressState == ProgressState.IN_PROGRESS
        binding.progress.isVisible = isInProgress
        binding.overlay.isVisible = isInProgress
    }

    private fun updateEnhanceEnabled(cookies: SolteRiaCookies?) {
        val enhanceEnabled = run {
            // Reads viewModel.cookies rather than the emitted value; one enhanced SegmentationTask
            // in the history disables the button even when canEnhance is true.
            val hasPreviousEnhancement = viewModel.cookies!!.history.any {
                it is SegmentationTask && it.isEnhanced
            }
            !hasPreviousEnhancement && viewModel.maskSettingsViewModel.canEnhance
        }
        binding.enhanceMask.isEnabled = enhanceEnabled
    }

    private fun updateItems(categories: List<ObveLioLocalCategory>) {
        // Rebuilds every row from scratch, so rows pick up the current thumbnail, mask and cookies
        // each time categories emit.
        adapter.set(createItems(categories))
    }

    private fun updateEnhancedBitmaps(enhancedBitmap: Bitmap) {
        // Only CategoryItem rows get the new mask; tag and Text2Image rows are left as they are.
        adapter.itemList.items.filterIsInstance<CategoryItem>().forEach {
            it.updateItems(viewModel.thumbnailBitmap, enhancedBitmap, viewModel.cookies!!)
        }
    }

    private fun setPreviewBitmap(bitmap: Bitmap) {
        binding.photoView.setImageBitmap(bitmap)
    }

    private fun updatePixabayTags(tags: List<ObveLioLocalTag>) {
        adapter.itemList.items.filterIsInstance<LocalTagsAdapter>().forEach {
            it.setTags(tags)
        }
    }

    private fun applyRemoteMaskIfReady() {
        // Dialog dismiss and watch-ad listeners can fire after this fragment is detached, when the
        // view model must no longer be touched.
        if (!isAdded) return
        if (viewModel.maskSettingsViewModel.isRewardWatched) {
            viewModel.maskSettingsViewModel.onWatchRewardAd()
        }
    }

    private fun setProgressIdle() {
        viewModel.applyCookiesProgressState = ProgressState.IDLE
    }

    private fun handleItemClick(view: View?, item: IItem<out RecyclerView.ViewHolder>): Boolean {
        // Item types not listed here are ignored; the click is never consumed.
        when (item) {
            is AlgorithmBackgroundItem -> {
                viewModel.applyPreviewAction(SolteRiaPreviewAction.ApplyAlgorithm(item.algorithm))
                navigateToPreview()
            }

            is ColorBackgroundItem -> {
                viewModel.applyPreviewAction(SolteRiaPreviewAction.ApplyStringColor(item.color))
                navigateToPreview()
            }

            is PackItem -> {
                selectPackItem(item.packId)
            }

            is PresetThumbnailItem -> {
                // Preset loading is asynchronous; the preview opens later from onPresetReady,
                // through presetHelper.
                viewModel.presetViewModel.loadPreset(item.presetName)
            }

            is IconItem -> {
                pickImageLauncher.pickMedia()
            }

            is TextureItem -> {
                viewModel.applyPreviewAction(SolteRiaPreviewAction.ApplyTexture(item.getTextureId(), item.getPackId()))
                navigateToPreview()
            }
        }
        return false
    }

    private fun selectPackItem(packId: Int) {
        // Purchased packs go to openMoreScreen, which still requires the pack to be installed; all
        // others get the pack content dialog.
        if (AppCore.getPackManager<com.ixlevia.telmelix.data.PackItem<*>, Any>().isPurchasedPack(packId)) {
            openMoreScreen(packId)
        } else {
            showPackContentDialog(packId)
        }
    }

    private fun onPresetReady(preset: Preset) {
        // Called back by PresetDialogController once the preset has loaded.
        viewModel.applyPreviewAction(SolteRiaPreviewAction.ApplyPreset(preset))
        navigateToPreview()
    }

    companion object
}
