/*
 * Shows a grid of Pixabay thumbnails taken from the activity-scoped view model and, when one is
 * tapped, asks that view model to apply the image, then navigates to the preview on success.
 * onViewCreated sets up the action bar, the click handling, the grid and the observers, in that
 * order. The images LiveData refills the adapter, and savePixabayProgressLive shows or hides one
 * lazily created progress dialog. savePixabayProgressState serves as a shared guard, so only one
 * selection runs at a time: it is set to IN_PROGRESS before the coroutine starts and back to IDLE
 * in a finally block.
 */
package com.ixlevia.telmelix.visual.fragment.replace_background

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.databinding.FragmentSolteRiaPixabayTagBinding
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.NetworkUtils
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModel
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModelFactory
import com.ixlevia.pixabay.ImageItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import app.decoration.GridSpacingDecoration
import app.solteria.ImagePreviewItem
import kotlinx.coroutines.launch
import by.kirich1409.viewbindingdelegate.viewBinding

class SolteRiaPixabayRecentTagFragment : Fragment(R.layout.fragment_replace_background_pixabay_tag) {
    /**
     * The binding comes from the fragment's view through FragmentSolteRiaPixabayTagBinding::bind,
     * so it can only be used while that view exists.
     */
    private val bindingDelegate = viewBinding<SolteRiaPixabayRecentTagFragment, FragmentSolteRiaPixabayTagBinding>(FragmentSolteRiaPixabayTagBinding::bind)
    private val binding by bindingDelegate

    /**
     * Scoped to the activity, so other fragments of the same activity share the image list and the
     * progress state.
     */
    private val viewModel: SolteRiaViewModel by activityViewModels { createViewModelFactory() }

    /**
     * Holds the grid items; calling set on it replaces everything the wrapping FastAdapter shows.
     */
    private val itemsSource = ItemAdapter<ImagePreviewItem>()
    private val adapter = FastAdapter.with(itemsSource)

    /**
     * Created on the first state change and then reused for every show and dismiss.
     */
    private val progressDialog by lazyUnsynchronized { createProgressDialog() }

    /**
     * Sets the action bar title.
     */
    private fun setupActionBar() {
        with(requireActivity()) {
            if (this is AppCompatActivity) {
                supportActionBar?.setTitle(R.string.add_background)
            }
        }
    }

    /**
     * Configures the image grid and its adapter.
     */
    private fun setupRecyclerView() {
        val spacing = resources.getDimensionPixelSize(R.dimen.thumbnail_offset)

        binding.recyclerView.apply {
            // Read from resources, so the column count can differ between device configurations.
            val columnCount = resources.getInteger(R.integer.replace_background_grid_columns_count)
            val layoutManager = GridLayoutManager(context, columnCount)
            this@apply.layoutManager = layoutManager
            // With no animator, replacing the whole list through itemsSource.set does not animate
            // each cell.
            itemAnimator = null
            addItemDecoration(GridSpacingDecoration(spacing))
            adapter = this@SolteRiaPixabayRecentTagFragment.adapter
        }
    }

    /**
     * Configures the image grid click handling.
     */
    private fun setupItemClickListener() {
        // Returning false leaves the click unconsumed, so other FastAdapter click handlers still
        // receive it.
        adapter.onClickListener = { _, _, item, _ ->
            onPixabayImageSelected(item.imageItem)
            false
        }
    }

    /**
     * Shows an error dialog when a selected Pixabay image could not be applied.
     */
    private fun showDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.error)
            .setMessageId(R.string.network_error)
            .setPositiveTextId(R.string.ok)
            .build()
            .show(requireActivity())
    }

    /**
     * Subscribes to the image list and the progress state.
     */
    private fun observeViewModel() {
        with(viewModel) {
            pixabayViewModel.images.observe(viewLifecycleOwner, ::onImagesLoaded)

            pixabayViewModel.savePixabayProgressLive.observe(viewLifecycleOwner, ::onProgressStateChanged)
        }
    }

    /**
     * Handles a selected Pixabay image.
     */
    private fun onPixabayImageSelected(imageItem: ImageItem) {
        // Ignores taps while an earlier selection is still being saved, so two saves never run in
        // parallel.
        if (viewModel.pixabayViewModel.savePixabayProgressState == ProgressState.IN_PROGRESS) return
        viewModel.pixabayViewModel.savePixabayProgressState = ProgressState.IN_PROGRESS
        // The coroutine is tied to the fragment's lifecycle, and if the fragment is destroyed the
        // cancellation still reaches the finally block.
        lifecycleScope.launch {
            try {
                viewModel.onPixabayImageSelected(requireContext(), imageItem)
                    .onSuccess {
                        val action = SolteRiaMainFragmentDirections.toPreview()
                        findNavController().navigate(action)
                    }.onFailure {
                        // isAdded is checked first because requireContext throws once the fragment
                        // is detached; failures while the device is connected show no dialog.
                        if (isAdded && !NetworkUtils.isConnected(requireContext()))
                            showDialog()
                    }
            } finally {
                // This runs after either outcome or a cancellation, so a later tap is accepted
                // and the progress dialog is dismissed.
                viewModel.pixabayViewModel.savePixabayProgressState = ProgressState.IDLE
            }
        }
    }

    /**
     * Shows the progress dialog while in progress and hides it otherwise.
     */
    private fun onProgressStateChanged(state: ProgressState?) {
        when (state) {
            // Every other state, including null, dismisses the dialog.
            ProgressState.IN_PROGRESS -> progressDialog.show(requireActivity())
            else -> progressDialog.dismiss()
        }
    }

    /**
     * Fills the grid with the loaded images.
     */
    private fun onImagesLoaded(list: List<ImageItem>) {
        // The flag is true only when segmentationRatio is below 1, so 0.5 gives true and 1.0 gives
        // false.
        itemsSource.set(list.map { ImagePreviewItem(it, viewModel.segmentationRatio < 1f) })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar()
        setupItemClickListener()
        setupRecyclerView()
        // The observers are registered last and tied to viewLifecycleOwner, so updates arrive only
        // after the grid is configured and stop when the view is destroyed.
        observeViewModel()
    }

    companion object {
        /**
         * Creates the factory for the activity-scoped view model.
         */
        private fun SolteRiaPixabayRecentTagFragment.createViewModelFactory() =
            SolteRiaViewModelFactory(requireActivity())

        /**
         * Creates the loading dialog.
         */
        private fun createProgressDialog(): ProgressDialogFragment = ProgressDialogFragment()
    }
}
