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
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.config.CategoryEditor
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentPresetCategory
import com.ixlevia.telmelix.visual.PresetCategoriesActivity

/**
 * The home block of type "preset_category": a titled row with one entry for each preset category
 * of the remote config's first tab (an editor category with a presets SKU). An entry opens the
 * preset categories screen on that category; the title opens it on its first tab.
 */
class PresetCategoryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val titleView: TextView
    private val recyclerView: RecyclerView
    private val adapter = CategoryAdapter()

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_preset_category, this)
        titleView = findViewById(R.id.title_view)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
        titleView.setOnClickListener { PresetCategoriesActivity.start(context) }
    }

    /**
     * The block itself carries only its type; the categories come from the loaded config, so a
     * config without preset categories hides the row.
     */
    fun setup(content: ConfigTabContentPresetCategory) {
        val config = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        val categories = config.tab1?.categoryList.orEmpty()
            .filterIsInstance<CategoryEditor>()
            .filter { !it.presetsSKU.isNullOrEmpty() }
        adapter.setItems(categories)
        visibility = if (categories.isEmpty()) View.GONE else View.VISIBLE
    }

    /** A literal title wins; otherwise titleIdName is looked up as a string resource. */
    private fun titleOf(category: CategoryEditor): String {
        if (!category.title.isNullOrEmpty()) return category.title
        val resId = ThemeUtils.getResourceIdByName(category.titleIdName, "string")
        return if (resId != 0) context.getString(resId) else category.titleIdName.orEmpty()
    }

    private inner class CategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val items = ArrayList<CategoryEditor>()

        fun setItems(categories: List<CategoryEditor>) {
            items.clear()
            items.addAll(categories)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = View.inflate(parent.context, R.layout.item_tag_view, null)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val category = items[position]
            (holder.itemView as TextView).text = titleOf(category)
            holder.itemView.setOnClickListener {
                PresetCategoriesActivity.startWithCategory(it.context, category)
            }
        }

        override fun getItemCount(): Int = items.size
    }
}
