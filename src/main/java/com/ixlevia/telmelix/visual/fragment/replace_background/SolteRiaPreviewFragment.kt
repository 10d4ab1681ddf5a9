/*
 * Shows the background-replacement preview and lets the user adjust it before applying the result.
 * The fragment and the other screens of the activity share one view model. The main view's
 * transform is copied into tmpCookies on every change, and the apply menu item copies tmpCookies
 * into cookies and saves them. Live data streams from the view model drive the foreground, the
 * area rectangle, the blurred background texture and one slider. A second state stream from the
 * mask settings view model handles remote segmentation: progress, errors and results. Dialog
 * listeners must be registered in onCreate before super.onCreate, and all view setup happens in
 * onViewCreated against viewLifecycleOwner.
 */
package com.ixlevia.telmelix.visual.fragment.replace_background

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.ixlevia.ai.segmentation.Segmentation
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.awaitLaidOut
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.data.cookies.SegmentationTask
import app.binding.SolteRiaBinding2 as FragmentSolteRiaPreviewBinding
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import com.ixlevia.telmelix.utils.ActivityUtils
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.EditingListener
import com.ixlevia.telmelix.ObveLioFragmentDirections
import com.ixlevia.telmelix.utils.addFragmentAttachedListener
import com.ixlevia.telmelix.utils.addSpacing
import com.ixlevia.telmelix.utils.toSerializable
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.utils.extensions.bindFloatLiveDataWithCallback
import com.ixlevia.telmelix.utils.extensions.setSliderValueRange
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.SolteRiaMainView
import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider
import com.ixlevia.telmelix.visual.fragment.RemoteComputationPremiumFeatureDialog
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel.RemoteSegmentationState
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaState
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModel
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import app.adapters.TextImageItem
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * The layout passed to the constructor is inflated by Fragment itself, and the viewBinding
 * delegate binds to that inflated view.
 */
class SolteRiaPreviewFragment : Fragment(R.layout.fragment_replace_background_preview) {
    /**
     * Null when the activity does not implement EditingListener, so the pause and resume
     * forwarding below is then skipped.
     */
    private val hostCallbacks: EditingListener? by lazyUnsynchronized {
        requireActivity() as? EditingListener
    }

    private val binding by viewBinding(FragmentSolteRiaPreviewBinding::bind)

    /**
     * Scoped to the activity, so the same instance, with its tmpCookies and cookies, is seen by
     * every fragment of the activity, including the edit mask screen reached through navigation.
     */
    private val viewModel: SolteRiaViewModel by activityViewModels()

    /**
     * Holds the action list shown in recyclerView, and refreshMenuState replaces its contents as a
     * whole; fastAdapter wraps it to provide binding and click handling.
     */
    private val itemAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val fastAdapter = FastAdapter.with(itemAdapter)

    override fun onPause() {
        super.onPause()
        // Paired with onEditingStarted in onResume, so the host hears of each time this screen
        // enters and leaves the foreground.
        hostCallbacks?.onEditingFinished()
    }

    override fun onResume() {
        super.onResume()
        
        hostCallbacks?.onEditingStarted()
        (requireActivity() as AppCompatActivity).supportActionBar?.title = getString(R.string.background)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate, which restores child fragments, so child dialogs
        // attached during restoration also get the watch-ad listener, as do dialogs attached
        // later.
        attachDialogListeners()
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each setup step uses viewLifecycleOwner, so observers and the menu provider go away with
        // the view and are added again if the view is recreated.
        setupMenuProvider()
        setupMainView()
        setupSliders()
        setupRecyclerView()
        setupMenuItemClicks()
        observeViewModel()
        observeMaskSettingsState()
    }

    private fun setupMenuProvider() {
        // Bound to viewLifecycleOwner at RESUMED, so the apply item appears only while this view
        // is resumed and is removed when the view is destroyed.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.apply_menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return when (menuItem.itemId) {
                    R.id.action_apply -> {
                        applyCookiesToView()
                        true
                    }

                    else -> false
                }
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * Order matters: the view's current transform is written into tmpCookies first, so the saved
     * cookies include the latest pan and zoom. Throws if tmpCookies is null.
     */
    private fun applyCookiesToView() {
        binding.solteRiaView.saveToCookies(viewModel.tmpCookies!!)
        viewModel.cookies = viewModel.tmpCookies!!
        viewModel.save()
    }

    private fun setupMainView() {
        binding.solteRiaView.setAspectRatio(viewModel.segmentationRatio)
        
        // Keeps tmpCookies in sync with every user transform of the view.
        binding.solteRiaView.onTransformChangedListener = SolteRiaMainView.OnTransformChangedListener {
            binding.solteRiaView.saveToCookies(viewModel.tmpCookies!!)
        }

        binding.solteRiaView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            binding.transparentBackgroundView.clipBounds = binding.solteRiaView.getBackgroundRect()
        }

        // A radialBlurAngle above -1 marks a radial blur edit, and state is then set to
        // IN_PROGRESS before any observer is attached.
        if (viewModel.tmpCookies!!.radialBlurAngle > -1f) {
            viewModel.state = SolteRiaState.IN_PROGRESS
        }
    }

    private fun setupSliders() {
        // At most one slider is added, and blur level takes precedence: blurLevel 0.3 with
        // radialBlurAngle 0.5 gives only the blur slider, and both at -1 give no slider.
        if (viewModel.tmpCookies!!.blurLevel > -1f) {
            setupBlurSlider(binding.bottomBar.addLayout(R.layout.seek_bar_layout) as EnhancedSlider)
        } else if (viewModel.tmpCookies!!.radialBlurAngle > -1f) {
            setupRadialSlider(binding.bottomBar.addLayout(R.layout.seek_bar_layout) as EnhancedSlider)
        }
    }

    private fun setupBlurSlider(slider: EnhancedSlider) {
        // The range 0 to 1 with step 0.01 gives 101 positions, and the label shows the value as a
        // whole percent, so 0.5 is labelled 50.
        slider.setSliderValueRange(0f, 1f, 0.01f)

        slider.setLabelFormatter { value -> "%d".format(Locale.US, (value * 100).toInt()) }

        // Binds the slider to blurLevelStream; the observer in observeViewModel then passes each
        // value above -1 to previewBlurLevel.
        slider.bindFloatLiveDataWithCallback(
            liveCycleOwner = viewLifecycleOwner,
            liveData = viewModel.blurLevelStream,
        )
    }

    private fun setupRadialSlider(slider: EnhancedSlider) {
        slider.setSliderValueRange(0f, 1f, 0.01f)

        slider.setLabelFormatter { value -> "%d".format(Locale.US, (value * 100).toInt()) }

        // Same binding as the blur slider, but to radialBlurAngleStream, whose values reach
        // previewRadialBlurAngle.
        slider.bindFloatLiveDataWithCallback(
            liveCycleOwner = viewLifecycleOwner,
            liveData = viewModel.radialBlurAngleStream,
        )
    }

    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            addSpacing(resources.getDimensionPixelSize(R.dimen.telmelix_small_margin))
            adapter = fastAdapter
            // With no item animator, replacing the whole list in refreshMenuState does not
            // animate.
            itemAnimator = null
        }
    }

    private fun setupMenuItemClicks() {
        // Items are built with R.id values as identifiers in buildMenuItems, so the Long
        // identifier is narrowed to Int to match them; returning false reports the click as not
        // consumed.
        fastAdapter.onClickListener = { _, _, item, _ ->
            when (item.identifier.toInt()) {
                R.id.edit -> findNavController().navigate(ObveLioFragmentDirections.toEditMask())
                
                R.id.remote_edge_detection -> {
                    // The checks run in order: if remote is allowed it starts at once; otherwise
                    // owned credits lead to the credits dialog; otherwise the premium dialog is
                    // shown.
                    when {
                        viewModel.maskSettingsViewModel.isRemoteAllowed() -> {
                            viewModel.maskSettingsViewModel.startRemote()
                        }

                        viewModel.maskSettingsViewModel.hasCredits() -> {
                            showCreditsDialog()
                        }

                        else -> {
                            showRemoteComputationDialog()
                        }
                    }
                }
            }
            false
        }
    }

    private fun observeViewModel() {
        // Null bitmaps are filtered out. The coroutine applies tmpCookies only after the view has
        // been laid out, and it throws if tmpCookies is null by then.
        FilteredLiveData(viewModel.foregroundBitmapStream) { it != null }.observe(viewLifecycleOwner) { bitmap ->
            binding.solteRiaView.setForeground(bitmap)
            viewModel.foregroundBounds?.let { binding.solteRiaView.setForegroundBounds(it) }
            viewLifecycleOwner.lifecycleScope.launch {
                binding.solteRiaView.awaitLaidOut()
                binding.solteRiaView.applyCookies(viewModel.tmpCookies!!)
                binding.solteRiaView.invalidate()
            }
        }

        viewModel.tmpCookiesLiveData.observe(viewLifecycleOwner) { cookies ->
            if (viewModel.tmpCookies?.areaRect != cookies?.areaRect) {
                viewModel.tmpCookies?.areaRect = cookies?.areaRect?.toSerializable()

                viewLifecycleOwner.lifecycleScope.launch {
                    binding.solteRiaView.awaitLaidOut()
                    binding.solteRiaView.applyCookies(viewModel.tmpCookies!!)
                    binding.solteRiaView.invalidate()
                }
            }
        }

        FilteredLiveData(viewModel.blurResultStream) { it != null }.observe(viewLifecycleOwner) { bitmap ->
            binding.solteRiaView.setBackgroundTexture(-1, bitmap)
        }

        // Values of -1 or less are dropped, so only real slider values reach the preview calls,
        // here and for the radial angle below.
        FilteredLiveData(viewModel.blurLevelStream) { it > -1f }.observe(viewLifecycleOwner) { level ->
            viewModel.previewBlurLevel(level)
        }

        FilteredLiveData(viewModel.radialBlurAngleStream) { it > -1f }.observe(viewLifecycleOwner) { angle ->
            viewModel.previewRadialBlurAngle(angle)
        }

        // A second observer of the same stream rebuilds the action list on every emission;
        // refreshMenuState reads cookies, not tmpCookies.
        viewModel.tmpCookiesLiveData.observe(viewLifecycleOwner) {
            refreshMenuState()
        }
    }

    private fun observeMaskSettingsState() {
        val maskSettingsViewModel = viewModel.maskSettingsViewModel
        val lifecycleOwner = viewLifecycleOwner
        maskSettingsViewModel.stateLiveData.observe(lifecycleOwner) { state ->
            when (state) {
                // resetState is called once each handled state has been processed.
                RemoteSegmentationState.StateInProgress -> {
                    viewModel.state = SolteRiaState.IN_PROGRESS
                    maskSettingsViewModel.resetState()
                }

                is RemoteSegmentationState.StateError -> {
                    // Both progress flags go back to idle before any feedback is shown.
                    viewModel.state = SolteRiaState.IDLE
                    viewModel.applyCookiesProgressState = ProgressState.IDLE

                    when (state.reason) {
                        ErrorReason.API_OBSOLETE_AND_GONE -> {
                            ActivityUtils.showApiObsoleteDialog(requireActivity())
                        }

                        // A cancelled run shows nothing.
                        ErrorReason.CANCELLED -> {
                            
                        }

                        ErrorReason.CONNECTION_ERROR -> {
                            AppToast.show(requireContext(), R.string.connection_problem, AppToast.Duration.LONG)
                        }

                        else -> {
                            // Each detail becomes one line, so details of code 500 and id 7 give
                            // "code = 500" and "id = 7" on separate lines after the state.
                            val details = state.details.entries.joinToString("\n") { (key, value) ->
                                "$key = $value"
                            }
                            showErrorDialog("$state\n$details")
                        }
                    }
                    
                    maskSettingsViewModel.resetState()
                }

                is RemoteSegmentationState.StateRemoteResult -> {
                    
                    // Runs in the view's lifecycle scope, so it is cancelled if the view is
                    // destroyed first. The remote mask is applied before the flags go idle, and
                    // the action list is rebuilt last so it reflects the new history.
                    viewLifecycleOwner.lifecycleScope.launch {
                        AppCore.getPreferences().putBoolean("REMOTE_SEGMENTATION_USED", true)
                        viewModel.onRemoteSegmentationFinished(state.maskPixels, state.width, state.height, state.resultId)
                        maskSettingsViewModel.resetState()
                        viewModel.state = SolteRiaState.IDLE
                        viewModel.applyCookiesProgressState = ProgressState.IDLE
                        refreshMenuState()
                    }
                }

                else -> Unit
            }
        }
    }

    private fun attachDialogListeners() {
        // Only RemoteComputationPremiumFeatureDialog instances get the watch-ad listener; other
        // attached child fragments are ignored.
        childFragmentManager.addFragmentAttachedListener { fragment ->
            (fragment as? RemoteComputationPremiumFeatureDialog)?.setOnWatchAdListener {
                onRewardedSegmentationWatched()
            }
        }
    }

    private fun showErrorDialog(message: String) {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.error)
            .setMessageId(R.string.remote_something_went_wrong_message)
            .setPositiveTextId(R.string.report)
            .setNegativeTextId(com.ironsource.sdk.mediation.R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    // The detailed message is only sent in the support email, because the dialog
                    // itself shows a fixed string.
                    ActivityNavigationHelper.sendSupportEmail(requireActivity(), message)
                }
            })
            .show(requireActivity())
    }

    private fun refreshMenuState() {
        val adapter = itemAdapter

        // Throws if cookies is null.
        val existingEnhancedTask = viewModel.cookies!!.history.any { h ->
            (h as? SegmentationTask)?.isEnhanced == true
        }

        val canEnhance = viewModel.maskSettingsViewModel.canEnhance

        // The remote segmentation item is offered while the tool and the remote config allow it and
        // no enhanced task is in the history
        val menu = buildMenuItems(!existingEnhancedTask && canEnhance)

        // Replaces the whole list, so the remote item disappears once an enhanced task is in the
        // history.
        adapter.set(menu)
    }

    private fun showRemoteComputationDialog() {
        // The dialog variant offers a watch-ad button when canWatchAd is true, and otherwise shows
        // the current credit count; dismissal always leads to resumeRemoteSegmentation.
        RemoteComputationPremiumFeatureDialog.newInstance(
            R.string.remote_edge_detection,
            "segmentation",
            R.drawable.banner_remote_segmentation,
            uiVariant = if (viewModel.maskSettingsViewModel.canWatchAd()) {
                RemoteComputationPremiumFeatureDialog.UIVariant.WithWatchAdButton(R.string.mask_settings_watch_ad_button)
            } else {
                RemoteComputationPremiumFeatureDialog.UIVariant.WithNoCreditsLeftMessage(viewModel.maskSettingsViewModel.credits)
            }
        ).show(requireActivity()).setOnDismissListener { resumeRemoteSegmentation() }
    }

    private fun resumeRemoteSegmentation() {
        // Dialog callbacks can arrive after this fragment is detached, and it then returns without
        // touching the view model.
        if (!isAdded) return
        // The run starts only if remote is now allowed, for example after the user watched an ad;
        // otherwise dismissal does nothing.
        if (viewModel.maskSettingsViewModel.isRemoteAllowed()) {
            viewModel.maskSettingsViewModel.startRemote()
        }
    }

    private fun onRewardedSegmentationWatched() {
        // Records that a rewarded ad was watched and stores the current rewarded count before
        // retrying the remote run.
        AppCore.getPreferences().putBoolean("REMOTE_SEGMENTATION_REWARDED_WATCHED", true)
        AppCore.getPreferences().putInt("REMOTE_SEGMENTATION_REWARDED_COUNT", Segmentation.rewardedSegmentationCount())
        resumeRemoteSegmentation()
    }

    private fun showCreditsDialog() {
        // The credit count shown comes from preferences with a default of 0, not from
        // maskSettingsViewModel.credits.
        val credits = AppCore.getPreferences().getIntWithDefault("PW_SEGMENTATION_CREDITS", 0)
        RemoteComputationPremiumFeatureDialog.newInstance(
            R.string.remote_edge_detection,
            bannerRes = R.drawable.banner_remote_segmentation,
            uiVariant = RemoteComputationPremiumFeatureDialog.UIVariant.WithCredits(credits)
        ).show(requireActivity())
            .setOnBuyClickListener { viewModel.maskSettingsViewModel.startRemote() }
            .setOnDismissListener { resumeRemoteSegmentation() }
    }

    /**
     * The edit item is always first; the remote segmentation item is added second only when the
     * flag is true.
     */
    private fun buildMenuItems(addRemoteSegmentationMenuItem: Boolean) = buildList<IItem<out RecyclerView.ViewHolder>> {
        add(
            TextImageItem(
                R.id.edit,
                R.string.mask_action_edit_menu,
                R.drawable.ic_edit_new
            )
        )
        
        if (addRemoteSegmentationMenuItem) {
            add(
                TextImageItem(
                    R.id.remote_edge_detection,
                    R.string.remote_edge_detection,
                    R.drawable.ic_segmentation
                )
            )
        }
        
    }
}
