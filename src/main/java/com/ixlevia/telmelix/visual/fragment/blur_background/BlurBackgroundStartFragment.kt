/*
 * Runs the blur-background editor screen: an image view that draws a foreground bitmap over a
 * blurred background, one bottom-bar slider, and a tool list built from three item adapters. The
 * view model holds all editing state, and a blur-type string ("fast_blur" or "radial_motion_blur")
 * decides which value the shared slider reads and writes. Slider releases go to the view model's
 * apply methods, while stream updates move the slider and call onBlurValueChanged. Remote
 * segmentation is started directly, or through a credits dialog or a premium dialog, and each
 * dialog dismissal or watched ad checks access again. In onViewCreated the slider must be added
 * before the observers look it up by id.
 */
package com.ixlevia.telmelix.visual.fragment.blur_background

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import com.ixlevia.ai.segmentation.Segmentation
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.awaitLaidOut
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.cookies.SegmentationTask
import app.binding.BlurBackgroundBinding as FragmentBlurBackgroundStartBinding
import com.ixlevia.telmelix.utils.FragmentTransactions
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.utils.extensions.combineWith
import com.ixlevia.telmelix.utils.ActivityHelper
import com.ixlevia.telmelix.utils.extensions.getValuesNotFromUserFlow
import com.ixlevia.telmelix.utils.extensions.getValuesOnStopTrackingTouch
import com.ixlevia.telmelix.utils.extensions.setSliderValueIfChanged
import com.ixlevia.telmelix.utils.extensions.setSliderValueRange
import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider
import com.ixlevia.telmelix.visual.fragment.RemoteComputationPremiumFeatureDialog
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel
import com.ixlevia.telmelix.visual.viewmodel.blur_background.BlurBackgroundViewModel
import java.util.Locale
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import ui.items.OrientationItem
import app.items.ToolItem
import by.kirich1409.viewbindingdelegate.viewBinding

/**
 * Fragment whose layout is inflated by the base Fragment constructor and bound lazily through the
 * view binding delegate.
 */
class BlurBackgroundStartFragment : Fragment(R.layout.fragment_blur_background) {

    private val binding by viewBinding(FragmentBlurBackgroundStartBinding::bind)
    /**
     * Scoped to the activity, so the editing state outlives this fragment's view and is shared
     * with other fragments of the same activity.
     */
    private val viewModel by activityViewModels<BlurBackgroundViewModel>()

    private val mainItems = ItemAdapter<ToolItem>()
    private val extraItems = ItemAdapter<OrientationItem>()
    private val secondaryItems = ItemAdapter<ToolItem>()

    /**
     * FastAdapter.with joins the adapters in list order, so global positions run through the main
     * tools first, then the orientation items, then the blur-type tools.
     */
    private val adapter =
        FastAdapter.with<GenericItem>(listOf<IAdapter<out GenericItem>>(mainItems, extraItems, secondaryItems))

    /**
     * Hides the view's own transform controls and starts with the view model's main bitmap as
     * foreground, before any blur result exists.
     */
    private fun setupMainView() = with(binding.blurBackground) {
        setDrawControls(false)
        setForeground(viewModel.mainBitmap)
        setAspectRatio(viewModel.defaultScale)
        setOnTransformChangedListener(MainViewTransformListener(this, this@BlurBackgroundStartFragment))
    }

    /**
     * Inflates the slider layout into the bottom bar and casts it to EnhancedSlider, so that
     * layout's root must be an EnhancedSlider or the cast throws.
     */
    private fun setupListeners() = with(binding) {
        (bottomBar.addLayout<View>(R.layout.bottom_bar_blur_slider) as EnhancedSlider).apply { setupBlurSlider(this) }
        bottomBar.addApplyButton { viewModel.save() }
    }

    private fun setupRecyclerView() = with(binding) {
        val margin = recyclerView.resources.getDimensionPixelSize(R.dimen.item_spacing)
        RecyclerUtils.setup(recyclerView, margin)

        recyclerView.adapter = adapter
    }

    /**
     * The fixed id lets the observers in observeViewModel find this slider later with findViewById
     * instead of holding a reference.
     */
    private fun setupBlurSlider(slider: EnhancedSlider) = with(slider) {
        val sliderId = R.id.bottom_bar_slider
        id = sliderId

        // Configure slider value range and step
        setSliderValueRange(
            valueFrom = 0f,
            valueTo = 1f,
            stepSize = 0.01f
        )

        // Show the value as a percentage
        setLabelFormatter { value -> String.format(Locale.US, "%d", (value * 100).toInt()) }

        // Fires only when the user lifts the finger, so dragging does not recompute the blur on
        // every step; a blur type other than the two known strings is ignored.
        getValuesOnStopTrackingTouch()
            .onEach {
                when (viewModel.blurType) {
                    "fast_blur" -> viewModel.applyBlurLevel(it)
                    "radial_motion_blur" -> viewModel.applyRadialBlurAngle(it)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Values set from code are pushed back into the matching stream, which reaches the
        // filtered observers below and through them onBlurValueChanged.
        getValuesNotFromUserFlow()
            .onEach {
                when (viewModel.blurType) {
                    "fast_blur" -> viewModel.blurLevelStream.value = it
                    "radial_motion_blur" -> viewModel.radialBlurAngleStream.value = it
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun setupMenuSelection() {
        // Returning true marks every click as handled, whether or not it is a ToolItem.
        adapter.onClickListener = { _, _, item, _ ->
            if (item is ToolItem) {
                when (item.id) {
                    R.id.tool_purchase -> {
                        navigateToPurchase()
                    }

                    R.id.menu_enhanced_segmentation -> {
                        handleSegmentationAction()
                    }

                    R.id.menu_edit -> {
                        // Uses the menu item id itself as the navigation destination or action id.
                        findNavController().navigate(R.id.menu_edit)
                    }

                    else -> {
                        // Only the blur-type tools are selectable; any other selectable id falls
                        // back to "fast_blur".
                        if (item.isSelectable) {
                            item.isSelected = true
                            val blurType = when (item.id) {
                                R.id.blur_type_fast_blur -> "fast_blur"
                                R.id.blur_type_radial_motion_blur -> "radial_motion_blur"
                                else -> "fast_blur"
                            }
                            // Assigns only on a real change, so clicking the active type again
                            // does not rerun the blur-type setter.
                            if (viewModel.blurType != blurType) {
                                viewModel.blurType = blurType
                            }
                            // The selection extension runs without item updates, so the other
                            // blur-type flags are cleared by hand to keep one type selected.
                            secondaryItems.adapterItems.forEach {
                                if (it != item) {
                                    it.isSelected = false
                                }
                            }
                        }
                    }
                }

            }
            true
        }

        // Single selection that cannot be cleared by tapping again, matching the one active blur
        // type.
        adapter.getSelectExtension().apply {
            isSelectable = true
            selectWithItemUpdate = false
            allowDeselection = false
            multiSelect = false
        }
    }

    /**
     * Checks in order: direct access starts remote segmentation, stored credits ask for
     * confirmation first, and otherwise the premium dialog is shown.
     */
    private fun handleSegmentationAction() {
        if (viewModel.maskSettingsViewModel.hasRemoteSegmentationAccess()) {
            viewModel.maskSettingsViewModel.startRemote()
        } else if (viewModel.maskSettingsViewModel.hasCredits()) {
            showCreditsDialog()
        } else {
            showRemotePremiumDialog()
        }
    }

    /**
     * Replaces the contents of all three adapters; it runs again after each remote segmentation
     * result, so new ToolItem instances replace the old ones.
     */
    private fun loadMenuItems() {
        // Add main menu items
        mainItems.set(viewModel.getMainMenuItems().map {
            ToolItem(it.id, it.titleRes, it.iconRes, it.isNew).apply {
                isSelectable = false
            }
        })

        // One OrientationItem per bottom-bar entry; only the count of entries is used, not their
        // data.
        extraItems.set(viewModel.getBottomBarItems().map { OrientationItem() })

        // Add secondary menu items
        secondaryItems.set(viewModel.getBlurTypeMenuItems().map {
            ToolItem(it.id, it.titleRes, it.iconRes, it.isNew).apply {
                isSelectable = true
            }
        })
    }

    /**
     * Hooks every RemoteComputationPremiumFeatureDialog that is later attached to the activity's
     * fragment manager, including ones this fragment did not create in this call.
     */
    private fun registerPremiumDialogListener() {
        val fragmentManager = requireActivity().supportFragmentManager
        FragmentTransactions.doOnFragmentAttached(fragmentManager) { fragment ->
            if (fragment is RemoteComputationPremiumFeatureDialog) {
                fragment.setOnWatchAdListener {
                    onRewardWatched()
                }
            }
        }
    }

    /**
     * Records that an ad was watched and stores the remote credits used so far as the rewarded
     * count (zero when none), then checks access again.
     */
    private fun onRewardWatched() {
        AppCore.getPreferences().putBoolean(PREF_KEY_WATCHED, true)
        AppCore.getPreferences().putInt(
          PREF_KEY_REWARDED_COUNT,
          Segmentation.getRemoteCreditsUsedOrZero()
        )

        refreshSegmentationState()
    }

    private fun refreshSegmentationState() {
        // Dialog and ad callbacks can arrive after this fragment is detached, and the
        // activity-scoped view model must not be reached then.
        if (!isAdded) return

        if (viewModel.maskSettingsViewModel.hasRemoteSegmentationAccess()) {
            viewModel.maskSettingsViewModel.startRemote()
        }
    }

    /**
     * Setup order matters: the slider is added in setupListeners before the blur-type observer
     * searches for it by id.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupMainView()
        setupListeners()
        setupMenuSelection()
        setupRecyclerView()

        // On recreation the stored cookies and blur level are applied again so the bitmaps are
        // rendered anew for the restored view.
        if (savedInstanceState != null) {
            viewModel.applyCookiesToPhoto(viewModel.cookies)
            viewModel.onBlurValueChanged(viewModel.blurLevel)
        }

        // LiveData delivers only once the view lifecycle is started, so these observers first run
        // after loadMenuItems has filled the adapters.
        observeViewModel()

        registerPremiumDialogListener()
        loadMenuItems()
    }

    private fun observeViewModel() {
        viewModel.cookiesStream.observe(viewLifecycleOwner) {
            // Requires the cookies container to be set whenever this stream emits; a null
            // container throws here.
            val container = viewModel.cookies!!
            // Offered only while no enhanced segmentation has been applied yet
            val hasEnhancedSegmentation =
              container.history.any { it is SegmentationTask && it.isEnhanced }

            val isEnhancedSegmentationAvailable =
              !hasEnhancedSegmentation && viewModel.maskSettingsViewModel.isSegmentationAvailable()

            // Looks the item up by id; if the menu does not contain it, nothing changes.
            val enhancedSegmentationItem = mainItems.adapterItems.firstOrNull {
                it.id == R.id.menu_enhanced_segmentation
            }
            enhancedSegmentationItem?.let {
                it.isEnabled = isEnhancedSegmentationAvailable
                adapter.notifyAdapterItemChanged(adapter.getPosition(it.identifier))
            }
        }

        // Keeps the selection flags and the slider in line with the active type; switching to
        // "radial_motion_blur" moves the slider to radialBlurAngle, and an unknown type falls back
        // to blurLevel.
        viewModel.blurTypeStream.observe(viewLifecycleOwner) { blurType ->
            secondaryItems.adapterItems.forEach {
                when (it.id) {
                    R.id.blur_type_fast_blur -> it.isSelected = blurType == "fast_blur"
                    R.id.blur_type_radial_motion_blur -> it.isSelected = blurType == "radial_motion_blur"
                }
            }

            val slider = binding.bottomBar.findViewById<EnhancedSlider>(R.id.bottom_bar_slider)

            slider.setSliderValueIfChanged(
                when (blurType) {
                  "fast_blur" -> viewModel.blurLevel
                  "radial_motion_blur" -> viewModel.radialBlurAngle
                  else -> viewModel.blurLevel
                }
            )
        }

        // Either bitmap is null until its first render, so both streams are read as nullable.
        @Suppress("UNCHECKED_CAST")
        val bitmapsStream = (viewModel.foregroundBitmapStream as LiveData<Bitmap?>)
            .combineWith(viewModel.blurResultStream as LiveData<Bitmap?>) { foreground, background -> foreground to background }
            .distinctUntilChanged()
        // The distinct pair stream passes only once both bitmaps exist, so the two non-null
        // assertions below hold.
        FilteredLiveData(bitmapsStream) { it.first != null && it.second != null }
            .observe(viewLifecycleOwner) { (foregroundBitmap, backgroundBitmap) ->
                viewLifecycleOwner.lifecycleScope.launch {
                    // Launched in a coroutine so awaitLaidOut can suspend until the view has a
                    // size; a 1080x1440 blur result gives bounds Rect(0, 0, 1080, 1440).
                    binding.blurBackground.apply {
                        awaitLaidOut()
                        setForegroundBounds(Rect(0, 0, backgroundBitmap!!.width, backgroundBitmap.height))
                        setForeground(foregroundBitmap!!)
                        setBackgroundBitmap(backgroundBitmap)
                        invalidate()
                    }
                }
            }

        // Passes values only while fast blur is active, so a radial angle update never moves the
        // slider in fast mode.
        FilteredLiveData(viewModel.blurLevelStream) { viewModel.blurType == "fast_blur" }
            .observe(viewLifecycleOwner) { value ->
                val slider = binding.bottomBar.findViewById<EnhancedSlider>(R.id.bottom_bar_slider)
                // Setting the slider only on change avoids looping back through the slider's
                // not-from-user flow with the same value.
                slider.setSliderValueIfChanged(value)
                viewModel.onBlurValueChanged(value)
            }

        // Same flow as above for the radial angle, gated on the radial motion type.
        FilteredLiveData(viewModel.radialBlurAngleStream) { viewModel.blurType == "radial_motion_blur" }
            .observe(viewLifecycleOwner) { value ->
                val slider = binding.bottomBar.findViewById<EnhancedSlider>(R.id.bottom_bar_slider)
                slider.setSliderValueIfChanged(value)
                viewModel.onBlurValueChanged(value)
            }

        // A remote segmentation result rebuilds the menus, so items that depend on access or
        // credits are refreshed.
        viewModel.maskSettingsViewModel.stateLiveData
            .observe(viewLifecycleOwner) { result ->
                if (result is MaskSettingsViewModel.RemoteSegmentationState.StateRemoteResult) {
                    loadMenuItems()
                }
            }
    }

    private fun showRemotePremiumDialog() {
        // A ready rewarded ad offers to watch it; otherwise the dialog gets a flag that is true
        // only when a credits limit greater than zero exists.
        val premiumVariant = if (ActivityHelper.isRewardedReady()) {
            RemoteComputationPremiumFeatureDialog.UIVariant.WithWatchAdButton(R.string.watch_ad_button_text)
        } else {
            // A credits limit means the used credits come back when the limit is renewed.
            val credits = Segmentation.getCreditsLimit()
            RemoteComputationPremiumFeatureDialog.UIVariant.WithNoCreditsLeftMessage(credits > 0)
        }

        RemoteComputationPremiumFeatureDialog.newInstance(
          titleRes = R.string.try_premium_features,
          featureName = "segmentation",
          bannerRes = R.drawable.banner_remote_segmentation,
          uiVariant = premiumVariant
        )
            .show(requireActivity())
            .setOnDismissListener { refreshSegmentationState() }
    }

    /**
     * Reads the remaining credits from preferences, defaulting to 0; proceeding starts remote
     * segmentation and dismissal checks access again.
     */
    private fun showCreditsDialog() {
        val remainingCredits =
          AppCore.getPreferences().getIntWithDefault("PW_SEGMENTATION_CREDITS", 0)

        RemoteComputationPremiumFeatureDialog.newInstance(
            titleRes = R.string.try_premium_features,
            bannerRes = R.drawable.banner_remote_segmentation,
            uiVariant = RemoteComputationPremiumFeatureDialog.UIVariant.WithCredits(remainingCredits)
        ).show(requireActivity())
            .setOnProceedListener {
                viewModel.maskSettingsViewModel.startRemote()
            }
            .setOnDismissListener { refreshSegmentationState() }
    }

    private fun navigateToPurchase() {
        // Navigates through the activity's nav host instead of this fragment's own controller.
        val directions = LayoutUtils2.purchaseDirections()
        Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
            .navigate(directions)
    }

    /**
     * Preference keys written after a rewarded ad has been watched.
     */
    companion object {
        private const val PREF_KEY_REWARDED_COUNT = "REMOTE_SEGMENTATION_REWARDED_COUNT"
        private const val PREF_KEY_WATCHED = "REMOTE_SEGMENTATION_REWARDED_WATCHED"
    }
}
