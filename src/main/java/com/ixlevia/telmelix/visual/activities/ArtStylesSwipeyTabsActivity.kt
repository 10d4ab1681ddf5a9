package com.ixlevia.telmelix.visual.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.tabs.TabLayout
import com.ixlevia.posters.data.PostersPackage
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.config.ArtCollageCategory
import com.ixlevia.telmelix.visual.ArtCollageActivity
import com.ixlevia.telmelix.visual.adapter.StyleAdapter
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.OnItemClickListener
import com.ixlevia.telmelix.visual.viewmodel.ArtStylesSwipeyTabsViewModel
import com.ixlevia.videoeffects.data.DataLoadState

/**
 * The art collage categories as tabs, each showing the styles of its category. A category is
 * opened by its sku (a push) or by its id (CATEGORY_ID, -1 for the view model's default tab). An
 * installed style opens the art collage editor and this screen closes; another one is downloaded
 * first.
 */
class ArtStylesSwipeyTabsActivity : BaseActivity(), OnItemClickListener {

    private val viewModel: ArtStylesSwipeyTabsViewModel by viewModels()
    private val styleAdapter = StyleAdapter()
    private lateinit var tabs: TabLayout
    private lateinit var progressBar: ProgressBar
    private var categories: List<ArtCollageCategory> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_art_styles_swipey_tabs)
        tabs = findViewById(R.id.tabs)
        progressBar = findViewById(R.id.progress_bar)
        styleAdapter.listener = this
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = StaggeredGridLayoutManager(
                resources.getInteger(R.integer.art_styles_columns), StaggeredGridLayoutManager.VERTICAL
            )
            adapter = styleAdapter
        }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = viewModel.selectPage(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })

        val sku = intent.getStringExtra(EXTRA_CATEGORY_SKU)
        if (sku != null) viewModel.init(sku) else viewModel.init(intent.getIntExtra(EXTRA_CATEGORY_ID, -1))

        viewModel.categories.observe(this) { state ->
            progressBar.isVisible = state is DataLoadState.Loading
            when (state) {
                is DataLoadState.Success -> showCategories(state.value)
                is DataLoadState.Failure -> AppToast.show(this, R.string.connection_error)
                else -> Unit
            }
        }
        viewModel.positionStream.observe(this) { showPage(it) }
        viewModel.events.observe(this) { it.getContentIfNotHandled()?.let(::onEvent) }
    }

    private fun showCategories(list: List<ArtCollageCategory>) {
        categories = list
        tabs.removeAllTabs()
        list.forEach { tabs.addTab(tabs.newTab().setText(it.name), false) }
        showPage(viewModel.positionStream.value ?: 0)
    }

    private fun showPage(position: Int) {
        // A category that was not found (-1) falls back to the first tab.
        val category = categories.getOrNull(position) ?: categories.firstOrNull() ?: return
        val index = categories.indexOf(category)
        if (tabs.selectedTabPosition != index) tabs.getTabAt(index)?.select()
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        styleAdapter.submitList(category.styles.mapNotNull { packManager.getPack(it) }, null)
    }

    private fun onEvent(event: ArtStylesSwipeyTabsViewModel.Event) {
        when (event) {
            is ArtStylesSwipeyTabsViewModel.Event.ErrorEvent -> AppToast.show(this, event.messageRes)
            is ArtStylesSwipeyTabsViewModel.Event.PackageDownloadStartEvent -> showProgress()
            is ArtStylesSwipeyTabsViewModel.Event.PackageDownloadErrorEvent -> {
                dismissProgressDialog()
                packDialogManager.onDownloadError(event.data.toString(), event.packId, event.data, event.url)
            }
            is ArtStylesSwipeyTabsViewModel.Event.StartEditorEvent -> {
                dismissProgressDialog()
                viewModel.wasEditorOpened = true
                ArtCollageActivity.start(this, event.styleId)
                finish()
            }
        }
    }

    override fun onItemClick(adapter: RecyclerView.Adapter<*>, view: View, position: Int, id: Long): Boolean {
        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(id.toInt())
        if (pack is PostersPackage) viewModel.onStylePackClick(pack)
        return false
    }

    companion object {
        private const val EXTRA_CATEGORY_SKU = "CATEGORY_SKU"
        private const val EXTRA_CATEGORY_ID = "CATEGORY_ID"

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ArtStylesSwipeyTabsActivity::class.java))
        }

        @JvmStatic
        fun start(context: Context, categorySku: String) {
            context.startActivity(
                Intent(context, ArtStylesSwipeyTabsActivity::class.java).putExtra(EXTRA_CATEGORY_SKU, categorySku)
            )
        }
    }
}
