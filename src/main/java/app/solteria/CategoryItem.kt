/*
 * Shows one category as a header row with a title, an optional "more" control and a nested
 * RecyclerView of child items. The items come from a private ItemAdapter and FastAdapter owned by
 * each CategoryItem. The child row height is computed once at construction from the screen width
 * and the photo aspect ratio. createBinding wires the click, pre-click and touch handlers, the
 * spacing decoration and the scroll listener into the nested list. updateItems rebuilds and diffs
 * the child items whenever the source bitmap, mask or cookies change. Scroll, pre-click and touch
 * events feed the optional ViewVisibilityTracker with pending, selected and reset signals.
 */
package app.solteria

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.binding.ListHeaderBinding
import app.binding.PresetItemBinding2
import app.items.PresetThumbnailItem
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.binding.BindingViewHolder
import com.mikepenz.fastadapter.diff.FastAdapterDiffUtil
import com.zalnenor.android.R
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalCategory
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies
import kotlin.math.abs
import recyclerview.decoration.SpacingItemDecoration
import ui.presets.ViewVisibilityTracker

class CategoryItem(
    context: Context,
    val category: ObveLioLocalCategory,
    photoAspectRatio: Float,
    private val viewsGroupAnimator: ViewVisibilityTracker?,
    private val onItemClick: (View?, IAdapter<IItem<out RecyclerView.ViewHolder>>, IItem<out RecyclerView.ViewHolder>, Int) -> Boolean,
    private val onMoreClickListener: View.OnClickListener,
) : AbstractBindingItem<ListHeaderBinding>() {
    /**
     * Holds the children of this category only; updateItems replaces its contents by diff.
     */
    private val adapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val fastAdapter = FastAdapter.with(adapter)

    private val itemHeight: Int
    /**
     * Non-null only for Presets categories; createBinding uses it as the nested list's dimension
     * ratio.
     */
    private val presetsTitle = if (category is ObveLioLocalCategory.Presets) context.resources.getString(R.string.new_presets) else null

    // Adjusts the item height so that a row does not end close to a whole number of items
    private fun computeItemHeight(context: Context, photoAspectRatio: Float): Int {
        // Ratios below 0.25 or at 1.0 and above use the small item height; the rest use the
        // regular one.
        val fixedHeight = if (photoAspectRatio < 0.25f || photoAspectRatio >= 1.0f) {
            context.resources.getDimensionPixelSize(R.dimen.layout_item_height_small)
        } else {
            context.resources.getDimensionPixelSize(R.dimen.layout_item_height)
        }

        val resources: Resources = context.resources
        val decorationLineWidth = resources.getDimensionPixelSize(R.dimen.default_padding)
        val other = resources.getDimensionPixelSize(R.dimen.default_padding_double_plus)
        val minWidth = fixedHeight * photoAspectRatio
        val rawSpan = resources.displayMetrics.widthPixels / minWidth
        // One less than the raw span, used only to subtract the gaps between items from the usable
        // width.
        val columns = (rawSpan - 1).toInt()
        val emptyWidth = resources.displayMetrics.widthPixels - other - columns * decorationLineWidth

        val calculatedWidth = emptyWidth / minWidth
        val columnCount = calculatedWidth.toInt()
        // columnCount is the truncation of a positive value, so error is its fractional part,
        // between 0 and 1.
        val error = abs(columnCount - calculatedWidth)

        // With a 1080 px screen, height 300, ratio 0.5, padding 16 and outer padding 40: minWidth
        // is 150, columns is 6, emptyWidth is 944, calculatedWidth is about 6.29 and error is
        // 0.29. Because error is below 0.3, the result is 944 / 6.5 / 0.5, which truncates to 290,
        // so a half item shows at the row's edge.
        return if (error < 0.3 || error > 0.7) {
            (emptyWidth / (columnCount + 0.5f) / photoAspectRatio).toInt()
        } else {
            fixedHeight
        }
    }

    init {
        // Computed once, so a change of screen width or aspect ratio needs a new CategoryItem.
        itemHeight = computeItemHeight(context, photoAspectRatio)
    }

    private fun createItems(
        category: ObveLioLocalCategory,
        viewsGroupAnimator: ViewVisibilityTracker?,
        original: Bitmap,
        foregroundMask: Bitmap?,
        cookies: SolteRiaCookies?,
    ): List<IItem<out RecyclerView.ViewHolder>> {
        // Classic, Colors, Files and Gradients force-unwrap cookies with !!, so they need non-null
        // cookies or this throws NullPointerException.
        return when (category) {
            is ObveLioLocalCategory.Classic -> with(ObveLioItemFactory) {
                category.buildClassicItems(original, foregroundMask, cookies!!, viewHeight = itemHeight)
            }
            is ObveLioLocalCategory.Colors -> with(ObveLioItemFactory) {
                category.buildColorItems(original, foregroundMask, cookies!!, viewHeight = itemHeight)
            }
            is ObveLioLocalCategory.Backgrounds -> with(ObveLioItemFactory) { category.buildBackgroundPackItems() }
            is ObveLioLocalCategory.Textures -> with(ObveLioItemFactory) { category.buildTexturePackItems() }
            is ObveLioLocalCategory.Presets -> with(ObveLioItemFactory) {
                category.buildPresetItems(viewsGroupAnimator)
            }
            is ObveLioLocalCategory.Files -> ObveLioItemFactory.buildBackgroundItems(original, foregroundMask, cookies!!, viewHeight = itemHeight)
            is ObveLioLocalCategory.Gradients -> ObveLioItemFactory.buildDefaultItems(original, foregroundMask, cookies!!, viewHeight = itemHeight)
            else -> emptyList()
        }
    }

    private fun showOverlay(view: RecyclerView, position: Int) {
        // Returns null when the position is not laid out, for example NO_POSITION when no item is
        // fully visible; then nothing happens.
        val viewHolder = view.findViewHolderForAdapterPosition(position)
        if (viewHolder is BindingViewHolder<*>) {
            // Only holders bound with PresetItemBinding2 carry overlayImage; other item types are
            // ignored.
            val animatingView = (viewHolder.binding as? PresetItemBinding2)?.overlayImage
            if (animatingView != null) {
                viewsGroupAnimator?.setPendingView(animatingView)
            }
        }
    }

    private fun markOverlaySelected(view: RecyclerView, position: Int) {
        val viewHolder = view.findViewHolderForAdapterPosition(position)
        if (viewHolder is BindingViewHolder<*>) {
            val animatingView = (viewHolder.binding as? PresetItemBinding2)?.overlayImage
            if (animatingView != null) {
                viewsGroupAnimator?.onViewSelected(animatingView)
            }
        }
    }

    private fun stopAnimations() {
        viewsGroupAnimator?.resetState()
    }

    private fun createScrollListener(): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only once scrolling stops is the first completely visible item handed to the
                // tracker as pending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The cast throws if the nested list uses a layout manager that is not a
                    // LinearLayoutManager.
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val position = layoutManager.findFirstCompletelyVisibleItemPosition()
                    showOverlay(recyclerView, position)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {}
        }
    }

    private fun setupRecyclerView(view: RecyclerView) {
        view.adapter = fastAdapter
        // Without an item animator, diff updates from updateItems appear without change
        // animations.
        view.itemAnimator = null
        val decorationLineWidth = view.resources.getDimensionPixelSize(R.dimen.default_padding)
        val other = view.resources.getDimensionPixelSize(R.dimen.default_padding_double_plus)
        // Uses the same two dimensions as computeItemHeight, so the computed height matches the
        // real spacing only while both stay in step.
        view.addItemDecoration(SpacingItemDecoration(decorationLineWidth, other))
        view.addOnScrollListener(createScrollListener())
    }

    private fun setupClickListeners(view: RecyclerView) {
        fastAdapter.onClickListener = onItemClick
        // In FastAdapter, a pre-click that returns true consumes the click, so taps on a
        // PresetThumbnailItem only mark its overlay selected and do not reach onItemClick.
        fastAdapter.onPreClickListener = { _, _, item, position ->
            val preClick = item is PresetThumbnailItem
            if (preClick) {
                markOverlaySelected(view, position)
            }
            preClick
        }
        // Returning false leaves the touch unconsumed; a finger lift or cancel resets the tracker.
        fastAdapter.onTouchListener = { _, event, _, _, _ ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                stopAnimations()
            }
            false
        }
    }

    override val type: Int
        get() = category.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ListHeaderBinding {
        val binding = ListHeaderBinding.inflate(inflater, parent, false)

        // The recycler height is set to 0 so that the ratio drives its height; this runs only when
        // the Presets title is non-empty.
        if (presetsTitle?.isNotEmpty() == true) {
            binding.recyclerView.updateLayoutParams<ConstraintLayout.LayoutParams> {
                dimensionRatio = presetsTitle
                height = 0
            }
        }

        val view = binding.recyclerView
        // The same fastAdapter is attached to every binding this item inflates, and each inflation
        // adds its own decoration and scroll listener.
        setupClickListeners(view)
        setupRecyclerView(view)
        return binding
    }

    override fun bindView(binding: ListHeaderBinding, payloads: List<Any>) {
        binding.apply {
            titleView.text = category.title.getText(root.context)
            imageView.isVisible = category.showMore
            imageView.setOnClickListener(onMoreClickListener)
            // The image always gets the "more" listener; the title gets it only when showMore is
            // set.
            if (category.showMore) {
                titleView.setOnClickListener(onMoreClickListener)
            }
        }
    }

    fun updateItems(original: Bitmap, bitmap: Bitmap?, cookies: SolteRiaCookies?) {
        // The diff is computed against the current children with ReplaceItemCallback and then
        // applied, so only changed items rebind.
        FastAdapterDiffUtil.set(adapter, FastAdapterDiffUtil.calculateDiff(adapter, createItems(category, viewsGroupAnimator, original, bitmap, cookies), ReplaceItemCallback()))
    }
}
