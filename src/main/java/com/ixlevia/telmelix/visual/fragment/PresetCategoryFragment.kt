/*
 * Shows a grid of presets for one category, chosen by a string stored in the fragment's arguments.
 * The presets are loaded from CategoryPresetsLoader's flow, and each emission goes to
 * PresetsCollector, which writes straight to this fragment's progressBar, noDataText and
 * presetAdapter. For that reason onViewCreated binds those views and creates the adapter before
 * collection starts. A network observer restarts the collection when connectivity goes from
 * unavailable to available. Tapping an item logs an analytics event and opens PresetActivity for
 * that preset.
 */
package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.net.NetworkConnectivityLiveData
import com.ixlevia.telmelix.utils.RecyclerViewUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.AnalyticsSettings
import com.ixlevia.telmelix.utils.DeviceUtils
import com.ixlevia.telmelix.utils.config.CategoryPresetsLoader
import com.ixlevia.telmelix.visual.PresetActivity
import com.ixlevia.telmelix.visual.adapter.PresetAdapter
import com.ixlevia.telmelix.visual.components.OnItemClickListener
import kotlinx.coroutines.Job

class PresetCategoryFragment : Fragment(R.layout.fragment_recycler_view_with_progress), OnItemClickListener {

    private lateinit var recyclerView: RecyclerView

    internal lateinit var progressBar: ProgressBar
    internal lateinit var noDataText: View
    private var categoryJob: Job? = null
    internal lateinit var presetAdapter: PresetAdapter
    private var networkAvailable = false
    /**
     * Null when DeviceUtils reports that monitoring is unsupported, and then presets are never
     * reloaded on reconnect. Being lazy, requireContext runs only on first use from onViewCreated.
     */
    private val connectionLiveData: LiveData<Boolean>? by lazy {
        if (DeviceUtils.isNetworkMonitoringSupported()) NetworkConnectivityLiveData(requireContext()) else null
    }

    override fun onItemClick(adapter: RecyclerView.Adapter<*>?, v: View, position: Int, id: Long): Boolean {
        if (adapter is PresetAdapter) {
            // The view's custom_tag holds the preset id, and a missing or non-String tag throws
            // here.
            val pack = v.getTag(R.id.custom_tag) as String
            AnalyticsSettings.source = "Preset_v2"
            AppCore.logEventPairs("Preset_v2", arrayOf("id", pack, "status", "opened"))
            PresetActivity.start(requireActivity(), pack)
        }
        // Reports the click as handled for any adapter, even when nothing was opened.
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter field outlives the view, so detaching it lets the destroyed RecyclerView be
        // released.
        recyclerView.adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressBar = view.findViewById(R.id.progress_bar)
        noDataText = view.findViewById(R.id.no_data_text)

        // The adapter must exist before initRecyclerView attaches it and before the collector
        // calls setData.
        initPresetAdapter()
        initRecyclerView(view)
        observeNetworkState()
        observeCategoryPresets()
    }

    private fun initPresetAdapter() {
        presetAdapter = PresetAdapter(context)
        presetAdapter.setOnItemClickListener(this)
        // Saved scroll position is restored only once the adapter has items.
        presetAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    private fun observeNetworkState() {
        // Seeded from the current state so the first LiveData value doesn't trigger a reload when
        // the network was already up.
        networkAvailable = ThemeUtils.isNetworkAvailable(requireContext())
        connectionLiveData?.observe(viewLifecycleOwner) {
            // Reload the presets once the connection comes back
            if (!networkAvailable) {
                if (it) {
                    categoryJob?.cancel()
                    observeCategoryPresets()
                }

            }
            networkAvailable = it
        }
    }

    private fun initRecyclerView(view: View) {
        val spanCount = resources.getInteger(R.integer.presets_span_count)
        val spaceDecoration = resources.getDimensionPixelSize(R.dimen.recycler_view_decorator_space)

        recyclerView = view.findViewById(R.id.recycler_view)
        RecyclerViewUtils.setupGridLayout(recyclerView, spanCount, spaceDecoration)
        recyclerView.itemAnimator = null
        recyclerView.adapter = presetAdapter
    }

    private fun observeCategoryPresets() {
        // Collection pauses while the view is below STARTED and ends with the view's lifecycle.
        // The job is kept so a reconnect can cancel it.
        categoryJob = viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            CategoryPresetsLoader.getInstance()
                .getPresets((arguments?.get(PRESETS_SKU) as? String).orEmpty())
                .collect(PresetsCollector(this@PresetCategoryFragment))
        }
    }

    companion object {
        private const val PRESETS_SKU = "PRESETS_SKU"

        /**
         * Copies the given args, normally built by newArguments, into a fresh Bundle.
         */
        fun newInstance(args: Bundle) = PresetCategoryFragment().apply {
            arguments = Bundle().apply {
                putAll(args)
            }
        }

        fun newArguments(presetsSku: String): Bundle {
            return Bundle().apply {
                putString(PRESETS_SKU, presetsSku)
            }
        }
    }
}
