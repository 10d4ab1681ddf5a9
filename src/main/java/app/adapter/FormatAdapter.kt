/*
 * Backs a list of formats with checkable rows, one of which is selected (position 0 at first).
 * getView checks a row when its position equals the selected one, and binds the row's hidden view
 * to a highlight keyed by this class's simple name and the format id. select stores the new
 * position. If the highlight manager reports that format's highlight as dismissed, select hides
 * the hidden view bound at that position, then redraws every row.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import app.highlight.HighlightManager2
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.Format

class FormatAdapter(context: Context, private val items: Array<Format>) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var selectedPosition: Int = 0
    private var hiddenView: View? = null
    /**
     * Keyed by view, so a recycled row keeps a single entry whose position is overwritten each
     * time it is bound.
     */
    private val boundPositions = HashMap<View, Int>()

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Format = items[position]

    override fun getItemId(position: Int): Long = items[position].id.toLong()

    /**
     * Stable ids come straight from each format's id, so two formats sharing an id would be
     * treated as the same row.
     */
    override fun hasStableIds(): Boolean = true

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: inflater.inflate(R.layout.color_item_view, parent, false)
        // Records each row's hidden view with its bound position, so select hides the selected
        // row's one when its highlight is dismissed.
        hiddenView = view.findViewById(R.id.hidden_view)
        hiddenView?.let { boundPositions[it] = position }
        val textView: CheckedTextView = view.findViewById(R.id.check)
        textView.isChecked = selectedPosition == position
        val item = getItem(position)
        textView.text = item.text
        HighlightManager2.getInstance().bindHighlight(hiddenView, FormatAdapter::class.java.simpleName, item.id)
        view.id = item.id
        return view
    }

    fun select(position: Int) {
        selectedPosition = position
        if (HighlightManager2.getInstance().dismissById(getItem(position).id)) {
            boundPositions.entries.firstOrNull { it.value == position }?.key?.visibility = View.GONE
        }
        notifyDataSetChanged()
    }
}
