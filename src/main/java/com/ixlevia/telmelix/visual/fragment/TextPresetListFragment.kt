package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.preset.Preset
import com.ixlevia.telmelix.utils.preset.PresetManager
import com.ixlevia.telmelix.visual.viewmodel.PresetDownloadViewModel
import com.ixlevia.telmelix.visual.viewmodel.PresetDownloadViewModel.PresetDownloadState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The list of TextPresetListActivity: the saved presets that style text (those holding a text
 * operation, 18), as PresetManager loads them from the presets folder. A picked preset is loaded
 * through the host's PresetDownloadViewModel (its packs fetched when missing) and handed to the
 * host once ready.
 */
class TextPresetListFragment : Fragment(R.layout.fragment_recycler_view_with_progress) {

    private val viewModel: PresetDownloadViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        val progress = view.findViewById<View>(R.id.progress_bar)
        val noData = view.findViewById<View>(R.id.no_data_text)
        list.layoutManager = LinearLayoutManager(requireContext())
        viewModel.getPresetState().observe(viewLifecycleOwner) { event ->
            (event.getContentIfNotHandled() as? PresetDownloadState.Ready)?.let { viewModel.updatePreset(it.preset) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val presets = withContext(Dispatchers.IO) {
                val manager = PresetManager.getInstance()
                manager.loadDownloadedPresets()
                while (manager.isLoading) delay(20)
                manager.presets.filter { preset -> preset.operations.any { it.type() == 18 } }
            }
            progress.visibility = View.GONE
            noData.visibility = if (presets.isEmpty()) View.VISIBLE else View.GONE
            list.adapter = PresetNamesAdapter(presets)
        }
    }

    private inner class PresetNamesAdapter(private val presets: List<Preset>) : RecyclerView.Adapter<PresetNamesAdapter.Holder>() {

        inner class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val preset = presets[position]
            holder.textView.text = preset.name
            holder.textView.setOnClickListener { viewModel.loadPreset(preset.name) }
        }

        override fun getItemCount(): Int = presets.size
    }
}
