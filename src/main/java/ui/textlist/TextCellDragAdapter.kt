/*
 * Backs a drag-and-drop list of text cells, each keyed by an integer id that the adapter assigns.
 * At most one cell is in edit mode, held in selectedItem. Tapping a cell's text selects it and
 * calls the listener. Confirming writes the edited text into the cell and clears the selection,
 * and deleting removes the cell. Adds, deletes, confirms and taps redraw the whole list, and the
 * list type decides whether checkboxes and delete buttons appear.
 */
package ui.textlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import com.ixlevia.telmelix.visual.components.CustomEditText
import com.ixlevia.posters.utils.TextCell
import com.ixlevia.posters.utils.TextListType
import com.woxthebox.draglistview.DragItemAdapter

class TextCellDragAdapter(
    private val listener: TextCellListener,
    textsList: List<Pair<Int, TextCell>>?,
    private val textListType: TextListType?
) : DragItemAdapter<Pair<Int, TextCell>, TextCellDragAdapter.TextCellViewHolder>() {

    /**
     * Id for the next added cell; it only grows, so a deleted cell's id is never handed out again.
     */
    private var nextId = 0

    init {
        textsList?.let {
            itemList = it
            // Starts after the largest supplied id: ids 0, 4 and 2 give 5, and an empty list gives
            // 0.
            nextId = (it.maxOfOrNull { item -> item.first } ?: -1) + 1
        }
    }

    /**
     * The cell in edit mode, matched to rows by its id (first) rather than by position, so it
     * stays with the same cell after reordering.
     */
    private var selectedItem: Pair<Int, TextCell>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextCellViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.text_cell_type_list_item, parent, false)
        return TextCellViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: TextCellViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position)
        // The edited row hides its display group and shows its buttons, and other rows do the
        // reverse. Because && binds tighter than ||, delete is hidden on the edited row and on
        // every row of a SCHEDULE list.
        holder.editGroup.visibility =
            if (selectedItem != null && itemList[position].first == selectedItem?.first) View.INVISIBLE else View.VISIBLE
        holder.buttonGroup.visibility =
            if (selectedItem != null && itemList[position].first == selectedItem?.first) View.VISIBLE else View.GONE
        holder.deleteButton.visibility =
            if (selectedItem != null && itemList[position].first == selectedItem?.first || textListType == TextListType.SCHEDULE) View.GONE else View.VISIBLE
        holder.checkBox.visibility = if (textListType == TextListType.WITH_CHECKBOX) View.VISIBLE else View.GONE
        // The old listener is removed before isChecked is set, so restoring state on a recycled
        // holder cannot fire the previous row's callback and write into the wrong cell.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = itemList[position].second.isSelected == true
        holder.textView.text = itemList[position].second.text
        holder.editText.setText(itemList[position].second.text)
        if (selectedItem?.first != itemList[position].first) {
            holder.editText.setTextIsSelectable(false)
        }

        holder.editText.setOnFocusChangeListener { view, hasFocus ->
            onFocusChanged(holder, view, hasFocus)
        }
        // Handlers read adapterPosition when clicked instead of capturing position, so they act on
        // the row's current place after moves. NO_POSITION, meaning the row is not in the
        // adapter's data, makes the click do nothing.
        holder.deleteButton.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) onDeleteClicked(pos, it)
        }
        holder.confirmButton.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) onConfirmClicked(pos, holder, it)
        }
        holder.textView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) onTextClicked(pos, holder, it)
        }
        holder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) onCheckedChanged(pos, buttonView, isChecked)
        }
    }

    /**
     * The focused edit field is held to one line, and losing focus lifts the limit.
     */
    private fun onFocusChanged(holder: TextCellViewHolder, view: View, hasFocus: Boolean) {
        if (hasFocus) {
            holder.editText.maxLines = 1
        } else {
            holder.editText.maxLines = Int.MAX_VALUE
        }
    }

    /**
     * The listener is told only that a deletion happened, after the list has changed, and gets no
     * position or cell.
     */
    private fun onDeleteClicked(position: Int, view: View) {
        itemList.removeAt(position)
        notifyDataSetChanged()
        listener.onItemDeleted()
    }

    /**
     * Edit mode is cleared before the redraw so every row returns to display state. The typed text
     * is copied into the cell's TextCell, and the listener then gets the text view's line count
     * and the edit field.
     */
    private fun onConfirmClicked(position: Int, holder: TextCellViewHolder, view: View) {
        selectedItem = null
        itemList[position].second.text = holder.editText.text.toString()
        holder.textView.text = holder.editText.text.toString()
        notifyDataSetChanged()
        listener.onTextConfirmed(position, holder.textView.lineCount, holder.editText)
    }

    /**
     * newFocus is true when no cell was being edited, and the listener gets its inverse, so show
     * is true only when moving from one edited cell to another.
     */
    private fun onTextClicked(position: Int, holder: TextCellViewHolder, view: View) {
        val newFocus = selectedItem == null
        selectedItem = itemList[position]
        notifyDataSetChanged()
        listener.onEditSelected(holder.editText, !newFocus)
    }

    /**
     * Writes into the cell without a redraw, since the checkbox already shows the new state.
     */
    private fun onCheckedChanged(position: Int, buttonView: CompoundButton, isChecked: Boolean) {
        itemList[position].second.isSelected = isChecked
    }

    /**
     * The id comes from the pair's hash, which combines the assigned int and the TextCell.
     */
    override fun getUniqueItemId(position: Int): Long = itemList[position].hashCode().toLong()

    fun addText(text: TextCell) {
        if (itemList == null) {
            itemList = mutableListOf()
        }
        // New cells go at the end with the next id.
        itemList.add(nextId++ to text)
        notifyDataSetChanged()
    }

    fun addTexts(texts: List<TextCell>) {
        if (itemList == null) {
            itemList = mutableListOf()
        }
        // Null entries are skipped without using up an id; the other cells get consecutive ids.
        itemList.addAll(texts.filterNotNull().map { nextId++ to it })
        notifyDataSetChanged()
    }

    /**
     * Changes edit mode without a redraw, so rows show it only after the caller refreshes them.
     */
    fun setSelectedItem(item: Pair<Int, TextCell>?) {
        this.selectedItem = item
    }

    /**
     * R.id.iv_drag_drop is the drag handle, and false means dragging starts from it without a long
     * press.
     */
    inner class TextCellViewHolder(itemView: View) :
        DragItemAdapter.ViewHolder(itemView, R.id.iv_drag_drop, false) {
        val textView: TextView = itemView.findViewById(R.id.tv_title)
        val deleteButton: ImageView = itemView.findViewById(R.id.iv_delete)
        val confirmButton: ImageView = itemView.findViewById(R.id.iv_confirm)
        val editText: CustomEditText = itemView.findViewById(R.id.et_text)
        val checkBox: CheckBox = itemView.findViewById(R.id.check)
        val editGroup: Group = itemView.findViewById(R.id.edit_group)
        val buttonGroup: Group = itemView.findViewById(R.id.button_group)
    }

    /**
     * Each callback fires after the adapter has already updated its own list and selection.
     */
    interface TextCellListener {

        fun onEditSelected(editText: CustomEditText, show: Boolean)

        fun onItemDeleted()

        fun onTextConfirmed(position: Int, lineCount: Int, editText: CustomEditText)

    }
}
