/*
 * Shows a bottom-bar menu of mask actions in a RecyclerView, with an apply button and, when the
 * activity intent's OPERATION_TYPE is 18, a play button. Menu clicks navigate to the mask or
 * background-effect screens, while play and apply post ApplyResult values to the activity-scoped
 * PostProcessViewModel. Its animationEnabled and operationListData LiveData drive the play icon
 * and whether play is enabled. photoView must be looked up before the menu is built, because its
 * paths decide whether segmentation is listed. A mask-settings fragment result can later drop that
 * item and is re-sent to the activity's fragment manager as MASK_RESULT.
 */
package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.TextImageItem
import app.decoration.SpacingItemDecoration
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import app.ui.binding.BottomBarRecyclerBinding as FragmentPostProcessMenuBinding
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView
import com.ixlevia.telmelix.visual.viewmodel.ApplyResult
import com.ixlevia.telmelix.visual.viewmodel.PostProcessViewModel
import com.mikepenz.fastadapter.adapters.ItemAdapter as ItemList
import by.kirich1409.viewbindingdelegate.viewBinding

class PostProcessMenuFragment : Fragment(R.layout.fragment_post_process_menu) {

    /**
     * Found in the activity's layout, not this fragment's view; null until onViewCreated, and
     * stays null if the activity has no R.id.photo_view.
     */
    private var photoView: BaseLayersPhotoView? = null

    /**
     * Created only for the video tool, so the later ?. calls on it do nothing in other modes.
     */
    private var playButton: ImageView? = null

    private val binding by viewBinding(FragmentPostProcessMenuBinding::bind)

    private val viewModel: PostProcessViewModel by activityViewModels()

    /**
     * Both adapters are fields and outlive the fragment's view, which is why setupRecyclerView
     * detaches fastAdapter when the view lifecycle is destroyed.
     */
    private val itemAdapter = ItemList<IItem<out RecyclerView.ViewHolder>>()
    private val fastAdapter = FastAdapter.with(itemAdapter)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before setupAdapter, since createMenuItems calls isSegmentationAvailable, which
        // reads photoView.
        photoView = requireActivity().findViewById(R.id.photo_view)

        setupRecyclerView()
        setupAdapter()
        setupBottomBar()

        viewModel.animationEnabled.observe(viewLifecycleOwner) { isPlaying -> updatePlayIcon(isPlaying) }
        viewModel.operationListData.observe(viewLifecycleOwner) { operations -> updateApplyEnabled(operations) }

        setFragmentResultListener("MaskCorrectionSettingsFragmentResult") { requestKey, result ->
            if (requestKey == "MaskCorrectionSettingsFragmentResult") {
                // Segmentation is no longer offered once the photo view has paths
                if (isSegmentationAvailable()) {
                    // Once the photo view has paths, the segmentation entry is taken out of the
                    // already built list.
                    itemAdapter.removeByIdentifier(R.id.menu_segmentation.toLong())
                }

                // Re-sent on the activity's fragment manager so listeners there get it; a result
                // without CHANGES_APPLIED forwards false, the Bundle default.
                requireActivity().supportFragmentManager.setFragmentResult("MASK_RESULT", Bundle().apply {
                    putBoolean("CHANGES_APPLIED", result.getBoolean("CHANGES_APPLIED"))
                })
            }
        }
    }

    private fun setupRecyclerView() {
        // The RecyclerView drops its reference to fastAdapter when the view is destroyed, so the
        // adapter does not hold the old view.
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                binding.list.adapter = null
            }
        })

        val list = binding.list
        val defaultMargin = list.resources.getDimensionPixelSize(R.dimen.bottom_bar_text_padding_after_image)
        // Portrait puts the margin at the start and 0 at the end; landscape swaps them.
        val start = if (AppCore.isLandscape()) 0 else defaultMargin
        val end = if (AppCore.isLandscape()) defaultMargin else 0
        // The cast throws ClassCastException if RecyclerUtils returns any other LayoutManager
        // type.
        val layoutManager = RecyclerUtils.createLayoutManager(list.context) as LinearLayoutManager
        list.layoutManager = layoutManager
        list.addItemDecoration(SpacingItemDecoration(
            start, end, layoutManager.orientation, true))
        list.adapter = fastAdapter

        val animator = list.itemAnimator
        if (animator is DefaultItemAnimator) {
            // Changed items update in place instead of cross-fading.
            animator.supportsChangeAnimations = false
        }
    }

    private fun setupAdapter() {
        itemAdapter.set(createMenuItems())
        // Saved scroll state is only restored once the adapter has items.
        fastAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY)
        // Returns false for every item, so the click is not marked as consumed.
        fastAdapter.onClickListener = { _, _, item, _ ->
            if (item is TextImageItem) {
                if (item.identifier == R.id.menu_mask_on_new_layer.toLong()) {
                    findNavController().navigate(R.id.backgroundEffectFragment)
                }

                if (item.identifier == R.id.menu_mask_settings.toLong()) {
                    openMaskSettings(false)
                }

                if (item.identifier == R.id.menu_segmentation.toLong()) {
                    openMaskSettings(true)
                }
            }
            false
        }
    }

    /**
     * These arguments set the mask screen's buttons; startSegmentation is true only when the
     * segmentation item was tapped.
     */
    private fun openMaskSettings(startSegmentation: Boolean) {
        val bundle = Bundle()
            .apply {
                putBoolean("ARG_SHOW_SEGMENTATION_BUTTON_WITH_BRUSHES", true)
                putBoolean("ARG_ADD_BACK_BUTTON", true)
                putBoolean("ARG_ADD_INVERT_BUTTON", true)
                putBoolean("ARG_ADD_REMOVE_BG_BUTTON", false)
                putBoolean("ARG_START_SEGMENTATION", startSegmentation)
            }

        findNavController().navigate(R.id.action_postProcessFragment_to_maskFragment, bundle)
    }

    private fun setupBottomBar() {
        val bottomBar = binding.bottomBar

        // A missing extra or a null activity gives -1 or null, so isVideoTool is then false.
        val isVideoTool = activity?.intent?.getIntExtra("OPERATION_TYPE", -1) == 18

        if (isVideoTool) {
            playButton = bottomBar.addIconButton(R.id.btn_play, R.drawable.ic_play,
                R.id.btn_play) { onPlayClick(it) }
        }

        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton(R.drawable.ic_apply) { onApplyClick(it) }
    }

    private fun onPlayClick(view: View) {
        // Play posts Pending and apply posts Success; the view model decides what each one does.
        viewModel.postEditorAction(ApplyResult.Pending())
    }

    private fun onApplyClick(view: View) {
        viewModel.postEditorAction(ApplyResult.Success())
    }

    private fun updatePlayIcon(isPlaying: Boolean) {
        playButton?.setImageResource(if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play)
    }

    /**
     * Enables the play button only when at least one operation has an animation. An empty list
     * disables it, and the apply button is not changed.
     */
    private fun updateApplyEnabled(operations: List<Operation>) {
        playButton?.isEnabled = operations.any{ it.hasAnimation() }
    }

    private fun createMenuItems(): List<IItem<out RecyclerView.ViewHolder>> {
        val items = mutableListOf<IItem<out RecyclerView.ViewHolder>>()

        // Example: with no paths the list is segmentation, then mask settings, and then
        // mask-on-new-layer for the video tool; with paths, segmentation is left out.
        if (!isSegmentationAvailable()) {
            items.add(TextImageItem(R.id.menu_segmentation, R.string.mask_button_segmentation, R.drawable.ic_segmentation))
        }

        items.add(TextImageItem(
            R.id.menu_mask_settings, R.string.mask_title, R.drawable.ic_edit_new))

        val isVideoTool = activity?.intent?.getIntExtra("OPERATION_TYPE", -1) == 18

        if (isVideoTool) {
            items.add(TextImageItem(R.id.menu_mask_on_new_layer, R.string.mask_to_new_layer, R.drawable.alert_video))
        }

        return items
    }

    private fun isSegmentationAvailable(): Boolean {
        return photoView?.hasPaths() == true
    }
}
