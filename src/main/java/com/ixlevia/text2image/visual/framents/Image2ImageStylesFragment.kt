/*
 * Shows a grid of image-to-image styles, an image-strength slider and a generate button, and keeps
 * the chosen style and strength in an activity-scoped view model. Setup runs in order from
 * onViewCreated: toolbar, listeners, then the list, whose contents arrive through the observed
 * styles state. Loading, success and error states switch which views are visible; on success the
 * grid is rebuilt and the earlier selection is restored. Both confirm and generate navigate to the
 * result screen, differing only in the boolean they pass.
 */
package com.ixlevia.text2image.visual.framents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.text2image.R
import com.ixlevia.text2image.databinding.Image2ImageStyleItemBinding
import com.ixlevia.text2image.databinding.Image2ImageStylesFragmentBinding
import com.ixlevia.text2image.remoteconfig.ImageStyle
import com.ixlevia.text2image.visual.viewmodels.Image2ImageViewModel
import app.decoration.GridSpacingDecoration
import app.glide.bitmap.ShimmerPlaceholder
import app.textprompt.Result2
import by.kirich1409.viewbindingdelegate.viewBinding
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.mikepenz.fastadapter.select.getSelectExtension

class Image2ImageStylesFragment : Fragment(R.layout.image2_image_styles_fragment) {
    /**
     * Scoped to the activity, so the selected style, strength and images outlive this fragment and
     * are shared with the result screen.
     */
    private val viewModel: Image2ImageViewModel by activityViewModels()
    /**
     * Valid only while the fragment's view exists, so every use sits in view callbacks or
     * observers tied to the view lifecycle.
     */
    private val binding: Image2ImageStylesFragmentBinding by viewBinding(Image2ImageStylesFragmentBinding::bind)
    private val itemAdapter = ItemAdapter<StyleItem>()
    private val fastAdapter = FastAdapter.with(itemAdapter)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupListeners()
        setupStyles()
    }

    private fun setupToolbar() {
        binding.toolbar.setTitle(getString(R.string.styles_title))
        binding.toolbar.setNavigationIcon(R.drawable.ic_back)
        binding.toolbar.setNavigationOnClickListener(::onNavigationClick)
        binding.toolbar.inflateMenu(R.menu.styles_menu)
        val menu = binding.toolbar.menu
        // Evaluated once at setup; the confirm item stays hidden when there are no images yet and
        // is not refreshed if images arrive later.
        menu.findItem(R.id.menuConfirm).isVisible = !viewModel.imagesLiveData.value.isNullOrEmpty()
        binding.toolbar.setOnMenuItemClickListener(::onMenuItemClick)
    }

    private fun onNavigationClick(v: View) {
        requireActivity().finish()
    }

    /**
     * Returning true marks the item as handled; any other id returns false so the toolbar's
     * default handling can proceed.
     */
    private fun onMenuItemClick(item: MenuItem): Boolean { return when (item.itemId) {
        R.id.menuConfirm -> {
            findNavController().navigate(Image2ImageStylesFragmentDirections.actionStylesToResult(false))
            true
        }

        else -> false
    } }

    private fun setupListeners() {
        binding.btnGenerate.setOnClickListener(::onGenerateClick)
        binding.imageStrengthBar.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int,
                bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {

                // Removed on its first call so the slider setup below runs exactly once, after the
                // bar has been laid out.
                v.removeOnLayoutChangeListener(this)
                binding.imageStrengthBar.setDrawProgress(false)
                binding.imageStrengthBar.setFirstDraw(false)
                binding.imageStrengthBar.setOperation(117)
                // Each drag converts the bar's progress into a strength value and stores it in the
                // view model, so it survives navigation.
                binding.imageStrengthBar.setOnProgressChangeListener {
                    viewModel.imageStrength = CustomScrollBar.progressToFraction(it.progress)
                }

                // Restores the stored strength on the bar instead of leaving its default position.
                binding.imageStrengthBar.setValue(CustomScrollBar.fractionToProgress(viewModel.imageStrength).toFloat())
                binding.imageStrengthBar.invalidate()
            }
        })

    }

    private fun onGenerateClick(view: View) {
        // Navigation happens only with a network connection; offline, the user gets an error
        // dialog and stays here.
        if (ThemeUtils.isNetworkAvailable(AppCore.getAppContext())) {
            findNavController().navigate(Image2ImageStylesFragmentDirections.actionStylesToResult(true))
        } else {
            showDialog(R.string.no_connection)
        }
    }

    private fun showDialog(messageResId: Int) {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.error)
            .setMessageId(messageResId)
            .setPositiveTextId(R.string.ok)
            .build()
            .show(requireActivity())
    }

    private fun setupStyles() {
        val selectionExtension = fastAdapter.getSelectExtension()
        selectionExtension.multiSelect = false
        selectionExtension.isSelectable = true
        // A tap saves the tapped style and moves the slider to that style's own strength,
        // overwriting what the user had set; returning true consumes the click.
        fastAdapter.onClickListener = { _, _, item, _ ->
            viewModel.selectedStyle = item.style
            binding.imageStrengthBar.progress = item.style.strength
            binding.imageStrengthBar.invalidate()
            true
        }
        // Observing with the view lifecycle owner stops updates once the view is destroyed, which
        // keeps binding access valid.
        viewModel.stylesLiveData.observe(viewLifecycleOwner, ::onStylesStateChanged)
        val spacing = resources.getDimensionPixelSize(R.dimen.styles_spacing)
        binding.rvStyles.setLayoutManager(GridLayoutManager(requireContext(), getSpanCount()))
        val itemAnimator = DefaultItemAnimator()
        // Change animations are off, so selection changes redraw items without a cross-fade.
        itemAnimator.setSupportsChangeAnimations(false)
        binding.rvStyles.setItemAnimator(itemAnimator)
        binding.rvStyles.addItemDecoration(GridSpacingDecoration(spacing))
        binding.rvStyles.setAdapter(fastAdapter)
    }

    private fun onStylesStateChanged(state: Result2<List<ImageStyle>>) {
        when (state) {
            // Only the progress bar and empty view change here; the other views keep whatever
            // visibility they already had.
            Result2.Loading -> {
                binding.progressBar.show()
                binding.emptyView.isVisible = false
            }

            is Result2.Success -> {
                binding.progressBar.hide()
                binding.btnGenerate.isVisible = true
                binding.imageStrengthTitle.isVisible = true
                binding.imageStrengthBar.isVisible = true
                binding.rvStyles.isVisible = true
                binding.tvStyles.isVisible = true
                binding.emptyView.isVisible = false
                // The whole list is replaced on every success rather than diffed.
                val styles = mutableListOf<StyleItem>()
                styles.addAll(state.value.map { StyleItem(it) })
                itemAdapter.set(styles)
                fastAdapter.notifyAdapterDataSetChanged()

                // Reselects the item whose id matches the stored selection and scrolls to it; with
                // no stored style the comparison is against null.
                styles.forEachIndexed { index, styleItem ->
                    if (styleItem.style.id == viewModel.selectedStyle?.id) {
                        fastAdapter.getSelectExtension().select(index)
                        binding.rvStyles.scrollToPosition(index)
                    }
                }
                // Applied after reselection so the bar shows the strength kept in the view model.
                binding.imageStrengthBar.setValue(CustomScrollBar.fractionToProgress(viewModel.imageStrength).toFloat())
                binding.imageStrengthBar.invalidate()
            }

            is Result2.Error -> {
                binding.progressBar.hide()
                binding.emptyView.isVisible = true
                // A toast appears only when the error carries a message; the no-connection dialog
                // appears only when the device is offline.
                state.error?.message?.let {
                    AppToast.show(binding.rootLayout, it, duration = AppToast.Duration.LONG)
                }
                if (ThemeUtils.isNetworkAvailable(requireContext()).not()) showDialog(R.string.no_connection)
            }
        }
    }

    /**
     * Landscape gives 4 columns and portrait 2, so 10 styles fill 3 rows in landscape and 5 in
     * portrait.
     */
    private fun getSpanCount(): Int {
        return when {
            AppCore.isLandscape() -> 4
            else -> 2
        }
    }

    /**
     * Wraps one style for the grid; its type is always 0, so every item shares one view type.
     */
    private class StyleItem(val style: ImageStyle) : AbstractBindingItem<Image2ImageStyleItemBinding>() {
        /**
         * Built per item, with a shimmer drawable shown while each image loads.
         */
        private val glideOptions: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()
            .placeholder(ShimmerPlaceholder.createDrawable())

        override val type: Int
            get() = 0

        override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): Image2ImageStyleItemBinding {
            return Image2ImageStyleItemBinding.inflate(inflater, parent, false)
        }

        /**
         * Always shows the image view and hides the no-style text, then loads the preview
         * addressed by the style's id.
         */
        override fun bindView(binding: Image2ImageStyleItemBinding, payloads: List<Any>) {
            binding.itemImage.isVisible = true
            binding.noStyleText.isVisible = false
            Glide.with(binding.itemImage).load("http://cdn.images.example/sds/${style.id}.jpg")
                .apply(glideOptions)
                .into(binding.itemImage)
        }
    }
}
