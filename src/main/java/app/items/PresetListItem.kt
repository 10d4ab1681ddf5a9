/*
 * Shows a titled row whose nested RecyclerView lists up to four preset thumbnails, all fed from
 * one ItemAdapter owned by this item. The title and the image both call onTitleOrMoreClick, and
 * clicking a preset passes its name to onPresetClick. A long press hands the pressed thumbnail's
 * overlay image to the shared ViewVisibilityTracker, and lifting or cancelling any touch calls
 * resetState on it.
 */
package app.items

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.adapters.PresetOverlayItem
import app.binding.PresetItemBinding2
import app.binding.TitleRecyclerBinding
import app.decor.EdgeSpacingDecoration
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.mikepenz.fastadapter.binding.BindingViewHolder
import com.ixlevia.telmelix.R
import com.mikepenz.fastadapter.adapters.ItemAdapter
import ui.presets.ViewVisibilityTracker

class PresetListItem(
    private val content: List<String>,
    val originalBitmap: Bitmap?,
    private val viewsGroupAnimator: ViewVisibilityTracker,
    private val onPresetClick: (String) -> Unit,
    private val onTitleOrMoreClick: View.OnClickListener?
): AbstractBindingItem<TitleRecyclerBinding>() {
    /**
     * Kept on the item rather than the binding, so every FastAdapter built in createBinding or
     * bindView wraps the same list of thumbnails.
     */
    private val itemAdapter = ItemAdapter<PresetOverlayItem>()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): TitleRecyclerBinding {
        val binding = TitleRecyclerBinding.inflate(inflater, parent, false)
        binding.titleView.setOnClickListener(onTitleOrMoreClick)
        binding.imageView.setOnClickListener(onTitleOrMoreClick)

        binding.titleView.setText(R.string.category_presets)
        binding.titleView.isVisible = true

        binding.imageView.isVisible = true

        // Decoration is added only here, once per inflated view; adding it in bindView would stack
        // another spacing on every rebind.
        setupRecyclerViewDecoration(binding)
        setupRecyclerViewAdapter(binding)
        return binding
    }

    private fun setupRecyclerViewDecoration(binding: TitleRecyclerBinding) {
        val spacing = binding.recyclerView.context.resources.getDimensionPixelSize(R.dimen.preset_item_spacing)
        val firstAndLastSpacing = binding.recyclerView.context.resources.getDimensionPixelSize(R.dimen.preset_item_first_and_last_spacing)
        binding.recyclerView.addItemDecoration(EdgeSpacingDecoration(spacing, firstAndLastSpacing))
    }

    private fun setupRecyclerViewAdapter(binding: TitleRecyclerBinding) {
        val adapter = FastAdapter.with(itemAdapter)
        adapter.onTouchListener = ::handlePresetTouch
        adapter.onLongClickListener = { _, _, _, position -> onItemLongClick(binding, position) }
        adapter.onClickListener = ::onPresetClicked
        binding.recyclerView.adapter = adapter
    }

    /**
     * Returning false leaves the touch unconsumed, so the click and long-click listeners still
     * receive it.
     */
    private fun handlePresetTouch(view: View, event: MotionEvent, adapter: IAdapter<*>, item: PresetOverlayItem, position: Int): Boolean {
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            stopAnimation()
        }
        return false
    }

    /**
     * Returning true marks the long press as handled.
     */
    private fun onItemLongClick(binding: TitleRecyclerBinding, position: Int) = true.also {
        resetOverlayAt(binding.recyclerView, position)
    }

    private fun onPresetClicked(view: View?, adapter: IAdapter<*>, item: PresetOverlayItem, position: Int) = true.also {
        onPresetClick(item.presetName)
    }

    private fun resetOverlayAt(view: RecyclerView, position: Int) {
        // A position with no laid-out holder has no overlay to hand over, so nothing happens.
        val holder = view.findViewHolderForAdapterPosition(position) as? BindingViewHolder<*> ?: return
        val viewBinding = holder.binding
        if (viewBinding is PresetItemBinding2) {
            viewBinding.overlayImage?.let {
                viewsGroupAnimator.onViewSelected(it)
            }
        }
    }

    private fun stopAnimation() {
        viewsGroupAnimator.resetState()
    }

    override fun bindView(binding: TitleRecyclerBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        // Every bind replaces the adapter set in createBinding with a new one; both wrap
        // itemAdapter, so the contents carry over.
        setupRecyclerViewAdapter(binding)
        // A Bitmap as the first payload wins; any other payload, or none, falls back to
        // originalBitmap, which may itself be null.
        val bitmap = payloads.firstOrNull() as? Bitmap ?: originalBitmap
        val imageSize = binding.root.resources.getDimensionPixelSize(R.dimen.icon_size_very_big)

        // Only the first four names are used, so ten names give four thumbnails; set replaces the
        // previous list rather than appending to it.
        itemAdapter.set(content.take(4).map { PresetOverlayItem(it, bitmap, ViewGroup.LayoutParams.WRAP_CONTENT, imageSize, viewsGroupAnimator) })
    }

    override val type: Int
        get() = PresetListItem::class.hashCode()

    companion object
}
