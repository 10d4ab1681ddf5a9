/*
 * Shows the start screen's add-ons tab. After the view exists it sets up the inherited recycler
 * view, then redraws the list from the remote config's add-ons tab each time the loader's observed
 * value changes. A second observer keeps dynamic-type items in step with the content repository:
 * it rebinds them when content arrives and drops them when the content is empty. Ads are refreshed
 * from the same tab config on every resume. Both observers use the view lifecycle, so they stop
 * with the view.
 */
package com.ixlevia.telmelix.visual.fragment.startscreen

import app.adapters.BindableViewHolder
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ContentRepository
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.config.AppRemoteConfigLoader
import databinding.FragmentStartScreenAddOnsBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import by.kirich1409.viewbindingdelegate.viewBinding

class StartScreenAddOnsFragment : BaseCategoriesStartScreenFragment(2131558773) {

    /**
     * The delegate binds to the fragment's view, so it is usable only while that view exists.
     */
    private val binding by viewBinding(FragmentStartScreenAddOnsBinding::bind)

    private fun observeRemoteConfig() {
        (AppCore.getTemplates() as AppRemoteConfigLoader).bitmapCache.observe(viewLifecycleOwner) { isRefreshing ->
            viewLifecycleOwner.lifecycleScope.launch {
                // While the loader is busy the config is fetched off the main thread
                val config = with(AppCore.getTemplates()) {
                    if (isLoading()) {
                        withContext(Dispatchers.IO) { getRemoteConfig(false) }
                    } else {
                        getRemoteConfig(false)
                    }
                }
                // A result that is not an AppRemoteConfig, including null, leaves the list as it
                // is.
                config.let {
                    if (it is AppRemoteConfig) {
                        showContent(it.addOnsTab.contentList)
                    }
                }
            }
        }
    }

    private fun observeContentList() {
        ContentRepository.getInstance().observe(viewLifecycleOwner) { contents ->
            val currentContentList = contentAdapter().contentCopy
            // Nothing happens unless the adapter holds at least one dynamic-type item.
            if (currentContentList.any { AppRemoteConfig.isDynamicContentType(it.type) }) {
                if (!contents.isNullOrEmpty()) {
                    contentAdapter().contentCopy.forEachIndexed { index, content ->
                        if (AppRemoteConfig.isDynamicContentType(content.type)) {
                            // A position with no holder gets a fresh holder bound directly, while
                            // a laid-out one is only marked changed so the adapter rebinds it.
                            if (contentRecyclerView().findViewHolderForLayoutPosition(index) as BindableViewHolder<*>? == null) {
                                val holder = contentAdapter().createViewHolder(contentRecyclerView(), 7)
                                contentAdapter().bindViewHolder(holder, index)
                            } else {
                                contentAdapter().notifyItemChanged(index)
                            }
                        }
                    }
                } else {
                    // A null or empty repository result removes every dynamic item, so a list of
                    // static, dynamic, static becomes static, static.
                    val newList = contentAdapter().contentCopy.filterNot { AppRemoteConfig.isDynamicContentType(it.type) }.toMutableList()
                    contentAdapter().setContent(newList, null)
                }
            }
        }
    }

    private fun updateAds() {
        viewLifecycleOwner.lifecycleScope.launch {
            val config = with(AppCore.getTemplates()) {
                if (isLoading()) {
                    withContext(Dispatchers.IO) { getRemoteConfig(false) }
                } else {
                    getRemoteConfig(false)
                }
            }
            config.let {
                if (it is AppRemoteConfig) {
                    refreshAds(it.addOnsTab)
                }
            }
        }
    }

    /**
     * Runs on each resume, so ads are refreshed again when the user returns to the fragment.
     */
    override fun onResume() {
        super.onResume()
        updateAds()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val topMargin = resources.getDimensionPixelSize(2131165524)
        val recyclerView = binding.recyclerView
        // Setup runs before the observers are attached because both observers read the adapter and
        // the recycler view.
        setupRecyclerView(recyclerView, topMargin)
        observeRemoteConfig()
        observeContentList()
    }
}
