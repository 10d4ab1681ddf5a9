/*
 * Shows rows of text, each beside a number column whose height in lines is set per row. setTexts
 * loads texts with no line count yet, and the first bind of each row asks the LineNumberProvider
 * for one. setLineNumber can replace a row's count later and redraws every row.
 */
package ui.textlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.R

class LineNumberAdapter(private val positionProvider: LineNumberProvider) :
    RecyclerView.Adapter<LineNumberAdapter.LineViewHolder>() {

    /**
     * Each entry is (line count of the number column, row text); -1 marks a count not yet asked
     * for.
     */
    private val items = mutableListOf<Pair<Int, String>>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_number_text_column, parent, false)
        return LineViewHolder(view)
    }

    override fun onBindViewHolder(holder: LineViewHolder, position: Int) {
        // The provider is asked only once per entry and the answer is kept in items, so later
        // binds reuse it until setTexts or setLineNumber changes it.
        if (items[position].first == -1) {
            items[position] =
                positionProvider.getLineNumber(position) to items[position].second
        }
        holder.textView.text = items[position].second
        with(holder.numberView) {
            // The column gets count−1 line breaks so it is count lines tall; a count of 3 gives
            // two breaks. Counts of 1 or less give empty text.
            text = buildString {
                repeat(items[position].first - 1) {
                    appendLine()
                }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    fun setTexts(texts: List<String>) {
        items.clear()
        items.addAll(texts.map { -1 to it })
        notifyDataSetChanged()
    }

    fun setLineNumber(position: Int, lineNumber: Int) {
        items[position] = lineNumber to items[position].second
        notifyDataSetChanged()
    }

    class LineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView = itemView.findViewById<TextView>(R.id.txt)
        val numberView = itemView.findViewById<TextView>(R.id.txt_number)
    }


    fun interface LineNumberProvider {
        /**
         * @return number of lines the number column spans for [viewHolderPosition]
         */
        fun getLineNumber(viewHolderPosition: Int): Int
    }
}
