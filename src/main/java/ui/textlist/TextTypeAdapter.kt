/*
 * Lists every TextListType entry in declaration order, showing each one's name string and preview
 * drawable. A tapped entry goes to the listener. The list never changes, so a row position maps
 * straight to an enum entry.
 */
package ui.textlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import com.ixlevia.posters.utils.TextListType

class TextTypeAdapter(private val listener: TextTypeListener) :
    RecyclerView.Adapter<TextTypeAdapter.TypeViewHolder>() {

    private val types = TextListType.entries

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.text_list_type_item, parent, false)
        return TypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: TypeViewHolder, position: Int) {
        // Both resource ids come from the enum entry, and the null theme loads the drawable
        // without theme attributes.
        holder.nameView.text = holder.itemView.resources.getString(types[position].nameResId)
        holder.previewView.setImageDrawable(
            ResourcesCompat.getDrawable(
                holder.itemView.resources,
                types[position].previewResId,
                null
            )
        )
        // The position captured at bind time stays correct because the rows never move or change.
        holder.itemView.setOnClickListener {
            onItemClicked(position, it)
        }
    }

    override fun getItemCount(): Int = types.size

    private fun onItemClicked(position: Int, view: View) {
        listener.onTypeSelected(types[position])
    }

    inner class TypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_type_name)
        val previewView: ImageView = itemView.findViewById(R.id.iv_image)
    }

    interface TextTypeListener {
        fun onTypeSelected(type: TextListType)
    }
}
