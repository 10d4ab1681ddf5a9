package com.ixlevia.telmelix.visual.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.ActionSetV3
import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.visual.components.OnItemClickListener
import java.util.Vector

/**
 * The favourite action sets' grid: each item shows the set's last icon and a remove button. An
 * item's view carries the set's id, so a click hands the listener the set to open.
 */
class ActionSetsAdapter(private val context: Context) : RecyclerView.Adapter<ActionSetsAdapter.ActionSetViewHolder>() {
    private val items = ArrayList<Miniature>()
    private var clickListener: OnItemClickListener? = null

    fun setClickListener(listener: OnItemClickListener?) {
        clickListener = listener
    }

    fun setItems(items: Vector<Miniature>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Miniature = items[position]

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionSetViewHolder =
        ActionSetViewHolder(LayoutInflater.from(context).inflate(R.layout.item_action_set, parent, false))

    override fun onBindViewHolder(holder: ActionSetViewHolder, position: Int) {
        val actionSet = items[position] as ActionSetV3
        holder.itemView.id = actionSet.id
        holder.iconView.setImageBitmap(actionSet.lastIcon)
    }

    inner class ActionSetViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val iconView: ImageView = view.findViewById(R.id.last_icon)

        init {
            view.setOnClickListener(this)
            view.findViewById<View>(R.id.remove).setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                clickListener?.onItemClick(this@ActionSetsAdapter, v, position, items[position].id.toLong())
            }
        }
    }
}
