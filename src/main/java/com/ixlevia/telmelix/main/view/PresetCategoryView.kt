package com.ixlevia.telmelix.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.config.CategoryEditor
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentPresetCategory
import com.ixlevia.telmelix.visual.PresetActivity

/**
 * The home block of type "preset_category": a titled row with the presets of the remote config's
 * preset categories (the editor categories of the first tab that have a presets SKU), in the
 * config's order. An entry opens that preset's screen.
 */
class PresetCategoryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val recyclerView: RecyclerView
    private val adapter = PresetNamesAdapter()

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_preset_category, this)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    /**
     * The block itself carries only its type; the presets come from the loaded config, so a
     * config without preset categories hides the row.
     */
    fun setup(content: ConfigTabContentPresetCategory) {
        val config = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        val presets = config.tab1?.categoryList.orEmpty()
            .filterIsInstance<CategoryEditor>()
            .filter { !it.presetsSKU.isNullOrEmpty() }
            .flatMap { it.presets.orEmpty() }
            .distinct()
        adapter.setItems(presets)
        visibility = if (presets.isEmpty()) View.GONE else View.VISIBLE
    }

    private inner class PresetNamesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val items = ArrayList<String>()

        fun setItems(presets: List<String>) {
            items.clear()
            items.addAll(presets)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = View.inflate(parent.context, R.layout.item_tag_view, null)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val preset = items[position]
            (holder.itemView as TextView).text = preset
            holder.itemView.setOnClickListener { PresetActivity.start(it.context, preset) }
        }

        override fun getItemCount(): Int = items.size
    }
}
