/*
 * Shows a list of tags as one row item that hosts its own inner RecyclerView, driven by a private
 * FastAdapter and ItemAdapter pair. createBinding wires the inner list and routes clicks to
 * callbacks. bindView then pushes the stored tag list through setTags, which turns the tags into
 * items and diffs them into the inner adapter. The title view and each kind of inner item each
 * lead to a different callback supplied by the caller.
 */
package app.solteria

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.TitleRecyclerBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.decor.EdgeSpacingDecoration
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.diff.FastAdapterDiffUtil
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalTag

internal class LocalTagsAdapter(
    private val tagList: MutableList<ObveLioLocalTag>,
    private val onSearchClick: () -> Unit,
    private val onRecentTagClick: () -> Unit,
    private val onTagClick: (ObveLioLocalTag) -> Unit,
    private val onMoreTagClick: () -> Unit
) : AbstractBindingItem<TitleRecyclerBinding>() {

    /**
     * Each instance owns its own adapter. setTags replaces its contents, and setupRecycler
     * attaches the FastAdapter that wraps it to the inner RecyclerView.
     */
    private val itemAdapter: ItemAdapter<IItem<out RecyclerView.ViewHolder>> = ItemAdapter()
    private val fastAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>> = FastAdapter.with(itemAdapter)

    /**
     * Derived from the class, so every instance reports the same view type.
     */
    override val type: Int
        get() = LocalTagsAdapter::class.hashCode()

    private fun onSearchViewClick(v: View?) {
        onSearchClick.invoke()
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): TitleRecyclerBinding {
        val binding = TitleRecyclerBinding.inflate(inflater, parent, false)
        setupItemClickListener()

        binding.recyclerView.apply { setupRecycler(this) }

        binding.titleView.setOnClickListener(::onSearchViewClick)

        return binding
    }

    override fun bindView(binding: TitleRecyclerBinding, payloads: List<Any>) {
        setTags(tagList)
    }

    private fun setupRecycler(recycler: RecyclerView) {
        recycler.adapter = fastAdapter
        // With no item animator, diff updates from setTags appear without the default change
        // animations.
        recycler.itemAnimator = null

        val horizontalSpacing = recycler.resources.getDimensionPixelSize(R.dimen.masks_step)
        val verticalSpacing = recycler.resources.getDimensionPixelSize(R.dimen.default_vert_space_step)

        recycler.addItemDecoration(EdgeSpacingDecoration(horizontalSpacing, verticalSpacing))
    }

    private fun setupItemClickListener() {
        // Returning true marks the click as handled for every item, including types not matched
        // here. A ResourceTextItem carries no tag, so a recent-tag click passes nothing to its
        // callback.
        fastAdapter.onClickListener = { _, _, item, _ ->
            when (item) {
                is ResourceTextItem -> onRecentTagClick.invoke()
                is ObveLioTagItem -> onTagClick.invoke(item.obveLioTag)
                is PlaceholderTextItem -> onMoreTagClick.invoke()
            }
            true
        }
    }

    fun setTags(tags: List<ObveLioLocalTag>) {
        // An empty list leaves the current items in place and adds nothing, not even the trailing
        // placeholder.
        if (tags.isEmpty()) return

        // This compares by structure. bindView passes tagList itself, so the copy is skipped
        // there.
        if (tagList != tags) {
            tagList.clear()
            tagList.addAll(tags)
        }

        val newItems = buildList {
            // When a recent tag comes first, a ResourceTextItem takes its place and the next ten
            // tags follow. Example: 15 tags starting with a RecentTag give the header, tags 1 to
            // 10 and the placeholder, 12 items in all.
            if(tags.first() is ObveLioLocalTag.RecentTag) {
                add(ResourceTextItem())
                addAll(tags.take(11).drop(1).map { ObveLioTagItem(it) }) // Limit to 10 items
            } else {
                addAll(tags.take(10).map { ObveLioTagItem(it) }) // Limit to 10 items
            }
            add(PlaceholderTextItem())
        }
        FastAdapterDiffUtil.set(itemAdapter, FastAdapterDiffUtil.calculateDiff(itemAdapter, newItems))
    }
}
