/*
 * Shows the results of an image-to-image generation as a vertical list, lets the user pick one and
 * then either upscales it or closes the activity. The fragment shares Image2ImageViewModel with
 * its activity: it starts generation on first entry, then only renders what the view model
 * publishes. Image updates rebuild the list and restore the selection. Errors become dialogs that
 * leave the screen, and results end the progress dialog. Every exit path goes through leaveScreen,
 * so any running generation is cancelled before navigating up.
 */
package com.ixlevia.text2image.visual.framents

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.addCallback
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.divider.MaterialDividerItemDecoration
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.text2image.visual.viewmodels.GeneratedImage
import com.ixlevia.text2image.visual.viewmodels.Image2ImageViewModel
import app.glide.bitmap.ShimmerPlaceholder
import databinding.Image2ImageResultFragmentBinding
import databinding.Image2ImageResultItemBinding
import com.google.android.material.color.MaterialColors
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.mikepenz.fastadapter.select.getSelectExtension
import resources.AttrResIds
import resources.ContainerWrapperView
import resources.DimenResIds
import app.resources4.DrawableResIds
import app.resources4.LayoutResources
import app.bitmap.isGone
import viewbinding.FragmentViewBindingFactory
import retrofit2.HttpException

class Image2ImageResultFragment : Fragment(LayoutResources.image2ImageResultFragment) {

    private val binding by FragmentViewBindingFactory(this, Image2ImageResultFragmentBinding::bind)
    private val viewModel: Image2ImageViewModel by activityViewModels()
    private val navArgs: Image2ImageResultFragmentArgs by navArgs()
    /**
     * Created once with the fragment and reused for each upscale; it is shown in the apply action
     * and dismissed when resultLiveData emits.
     */
    private val progressDialog = ProgressDialogFragment()

    private val resultAdapter = ItemAdapter<ResultItem>()
    private val selectableAdapter = FastAdapter.with(resultAdapter)

    init {
        // Because the dialog is set non-cancelable, this action is the only way the user can close
        // it early. It dismisses the dialog and stops the running generation.
        progressDialog.setOnCancelListener {
            progressDialog.dismiss()
            viewModel.cancelGeneration()
        }
        progressDialog.setCancelable(false)
    }

    /**
     * Cancelling first means a generation still in flight cannot publish into the shared view
     * model after the user has left.
     */
    private fun leaveScreen() {
        viewModel.cancelGeneration()
        findNavController().navigateUp()
    }

    private fun setupBottomBar() {
        binding.bottomBar.addResetButton {
            leaveScreen()
        }

        binding.bottomBar.addEmptyLayout()

        // Upscaling only happens when the selected image already has a URL. If nothing is
        // selected, or the image is still generating, the apply button just finishes the activity.
        binding.bottomBar.addApplyButton {
            val selectedImage = viewModel.selectedImage
            if (selectedImage?.getUrl() != null) {
                progressDialog.show(requireActivity())
                // Any ongoing generation is stopped before upscaling so the two requests do not
                // overlap.
                viewModel.cancelGeneration()
                viewModel.upscaleSelectedImage()
            } else {
                requireActivity().finish()
            }
        }
    }

    private fun observeViewModel() {
        viewModel.resultLiveData.observe(viewLifecycleOwner) {
            progressDialog.dismiss()
        }

        // Only errors that carry a value reach this block. The branches are checked in order, so a
        // missing connection wins over whatever the error message says.
        FilteredLiveData(viewModel.errorsLiveData) { it.consume() }.observe(viewLifecycleOwner) {
            val error = it.content
            when {
                !ThemeUtils.isNetworkAvailable(AppCore.getAppContext()) -> {
                    showErrorDialog(ContainerWrapperView.errorNoConnection)
                }
                error.message?.contains("invalid_prompts") == true -> {
                    showErrorDialog(ContainerWrapperView.errorInvalidPrompt)
                }
                error.message?.contains("timeout") == true -> {
                    showErrorDialog(ContainerWrapperView.errorTimeout)
                }
                // An HTTP error for which isGone holds shows no dialog and stays on screen.
                error is HttpException && error.isGone() -> {
                }
                else -> {
                    showErrorDialog(ContainerWrapperView.errorGeneric)
                }
            }
        }

        // Each emission rebuilds all items with the current aspect ratio, then re-selects the view
        // model's selected image by its index in the new list.
        viewModel.imagesLiveData.observe(viewLifecycleOwner) {
            resultAdapter.setNewList(it.map { ResultItem(it, viewModel.aspectRatio) })
            val index = it.indexOf(viewModel.selectedImage)
            selectableAdapter.getSelectExtension().select(index)
            selectableAdapter.notifyAdapterDataSetChanged()
            // On a repeat visit the list scrolls to the selection; on the first visit it stays at
            // the top while generation runs.
            if (!navArgs.isFirstTime) {
                binding.recyclerView.scrollToPosition(index)
            }
        }
    }

    private fun setupRecycler() {
        // Deselecting all and reselecting are allowed, so a tap on the current item keeps it
        // selected rather than being rejected.
        selectableAdapter.getSelectExtension().apply {
            isSelectable = true
            allowDeselection = true
            selectWithItemUpdate = true
        }

        // Items without a URL are still generating and ignore taps; the listener returns true
        // either way.
        selectableAdapter.onClickListener = { _, _, item: ResultItem, index ->
            if (item.result.getUrl() != null) {
                viewModel.selectedImage = item.result
                selectableAdapter.getSelectExtension().select(index)
            }
            true
        }

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            itemAnimator = DefaultItemAnimator()
            adapter = selectableAdapter

            // Inset and color come from the theme so the divider matches the rest of the screen.
            val divider = AlternateDividerDecoration(requireContext())
            divider.setDividerInsetStart(requireContext().resources.getDimensionPixelSize(
                DimenResIds.dividerInset
            ))
            divider.setDividerColor(MaterialColors.getColor(binding.recyclerView, AttrResIds.dividerColor))
            addItemDecoration(divider)
        }
    }

    private fun setupToolbar() {
        binding.toolbar.title = getString(ContainerWrapperView.resultTitle)
        binding.toolbar.setNavigationIcon(DrawableResIds.icBack)
        binding.toolbar.setNavigationOnClickListener {
            leaveScreen()
        }
    }

    /**
     * Every dialog dismissal leaves the screen while allowDismiss is true, and every call here
     * uses that default.
     */
    private fun showErrorDialog(
        @StringRes message: Int,
        allowDismiss: Boolean = true
    ) {
        SimpleDialogFragment.newBuilder()
            .setTitleId(ContainerWrapperView.errorTitle)
            .setMessageId(message)
            .setPositiveTextId(ContainerWrapperView.ok)
            .build()
            .setOnDismissListener {
                if (allowDismiss) {
                    leaveScreen()
                }
            }
            .show(requireActivity())
    }

    private fun registerBackCallback() {
        // Tied to this fragment's view lifecycle, so the callback is removed when its view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            leaveScreen()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupRecycler()
        observeViewModel()
        setupBottomBar()
        registerBackCallback()

        // Generation is started only on first entry; when returning, the view model's existing
        // images are shown again.
        if (navArgs.isFirstTime) {
            viewModel.generateImage(requireContext())
        }
    }

    /**
     * One list row showing a generated image, or an animated placeholder while its URL is still
     * null.
     */
    private class ResultItem(
        var result: GeneratedImage,
        private val ratio: Float
    ) : AbstractBindingItem<Image2ImageResultItemBinding>() {

        /**
         * DATA caches the downloaded source on disk, so rebinding a row after
         * notifyAllItemsChanged does not fetch the image again.
         */
        private val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .centerCrop()
            .placeholder(ShimmerPlaceholder.createDrawable())

        override fun createBinding(
            inflater: LayoutInflater,
            parent: ViewGroup?
        ): Image2ImageResultItemBinding {
            return Image2ImageResultItemBinding.inflate(inflater, parent, false)
        }

        /**
         * There is only one row layout, so every item reports the same type.
         */
        override val type: Int
            get() = 0

        override fun bindView(binding: Image2ImageResultItemBinding, payloads: List<Any>) {
            (binding.resultImage.layoutParams as ConstraintLayout.LayoutParams).apply {
                // The ratio's string form, for example 1.5 becomes "1.5", is read by
                // ConstraintLayout as width divided by height.
                this.dimensionRatio = "$ratio"
            }

            if (result.getUrl() != null) {
                binding.resultImage.visibility = View.VISIBLE
                binding.placeholder.visibility = View.GONE

                Glide.with(binding.resultImage)
                    .load(result.getUrl())
                    .apply(requestOptions)
                    .into(binding.resultImage)

                isSelectable = true
            } else {
                // A shimmer fills the image area while a separate animated drawable plays in the
                // placeholder view on top of it.
                binding.resultImage.setImageDrawable(ShimmerPlaceholder.createDrawable())
                binding.placeholder.visibility = View.VISIBLE

                // The cast assumes this resource is an animation-list, so start can run the
                // frames.
                val drawable = ResourcesCompat.getDrawable(
                    binding.resultImage.context.resources,
                    DrawableResIds.loadingAnimation,
                    null
                ) as AnimationDrawable

                binding.placeholder.setImageDrawable(drawable)
                drawable.start()

                isSelectable = false
            }
        }
    }

    // Draws a divider after every second item only
    class AlternateDividerDecoration(context: Context) : MaterialDividerItemDecoration(
        context, LinearLayout.VERTICAL
    ) {
        override fun shouldDrawDivider(position: Int, adapter: RecyclerView.Adapter<*>?): Boolean {
            // Odd positions return true. With rows 0 to 3, dividers appear only after rows 1 and
            // 3, so rows are grouped visually in pairs.
            return position % 2 != 0
        }
    }
}
