/*
 * Shows a titled section that holds a horizontal, snapping list of pack rows, one PackItem per id
 * in the content list. A tap on a row reports its pack id through onItemClick. Taps on the title
 * or the image go to onTitleOrMoreClick. The inner ItemAdapter belongs to this item, and each bind
 * replaces its contents with the ids passed in.
 */
package app.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.components.EdgeSnapHelper
import app.binding.TitledItemBinding
import app.decor.EdgeSpacingDecoration
import app.solteria.PackItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.binding.AbstractBindingItem

class SectionHeaderListItem(
    content: List<Int>,
    private val onItemClick: (Int) -> Unit,
    private val onTitleOrMoreClick: View.OnClickListener?
) : AbstractBindingItem<TitledItemBinding>() {

    /**
     * Ids are kept as given. Duplicate ids become duplicate rows, and an empty list gives an empty
     * strip.
     */
    private val items = content
    private val itemAdapter = ItemAdapter<PackItem>()

    private fun setupRecyclerView(binding: TitledItemBinding) {
        binding.recyclerView.apply {
            val padding = resources.getDimensionPixelSize(R.dimen.material_layout_grid_padding)
            val spacing = resources.getDimensionPixelSize(R.dimen.default_item_spacing)
            // The decoration gets the grid padding and the item spacing, with 0 as its third
            // argument.
            addItemDecoration(EdgeSpacingDecoration(padding, spacing, 0))
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // With no item animator, rows are replaced on rebind without change animations.
            itemAnimator = null
            // The snap helper settles scrolling so that a row lines up with an edge.
            EdgeSnapHelper().attachToRecyclerView(this)
        }
    }

    private fun setupAdapter(binding: TitledItemBinding) {
        val adapter = FastAdapter.with(itemAdapter).apply {
            // Each call builds a new FastAdapter around the same itemAdapter and installs it as
            // the list's adapter.
            onClickListener = this@SectionHeaderListItem::onItemSelected
        }
        binding.recyclerView.adapter = adapter
    }

    private fun onItemSelected(
        view: View?,
        adapter: IAdapter<PackItem>,
        item: PackItem,
        position: Int
    ): Boolean {
        onItemClick(item.packId)
        // Returning false leaves the click unconsumed, so FastAdapter's default handling still
        // runs after the pack id is reported.
        return false
    }

    override fun bindView(binding: TitledItemBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        // Title, image visibility and click listeners are set again on every bind. A recycled
        // binding therefore always reflects this item's listener.
        binding.titleView.setText(R.string.customize_panel)
        binding.titleView.visibility = View.VISIBLE
        binding.imageView.visibility = View.VISIBLE
        binding.titleView.setOnClickListener(onTitleOrMoreClick)
        binding.imageView.setOnClickListener(onTitleOrMoreClick)
        setupAdapter(binding)
        // set replaces the whole list. Rebinding with the same ids rebuilds the rows instead of
        // adding to them.
        itemAdapter.set(items.map { id -> PackItem(id) })
    }

    /**
     * Decoration and layout manager are set once here. Doing this on bind would stack
     * another spacing decoration each time.
     */
    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): TitledItemBinding {
        return TitledItemBinding.inflate(inflater, parent, false).apply {
            titleView.setOnClickListener(onTitleOrMoreClick)
            imageView.setOnClickListener(onTitleOrMoreClick)
            setupRecyclerView(this)
            setupAdapter(this)
        }
    }

    override val type: Int
        get() = SectionHeaderListItem::class.hashCode()
}
