package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.adapter.PresetAdapter
import com.ixlevia.telmelix.visual.components.OnItemClickListener
import com.ixlevia.telmelix.visual.viewmodel.PresetNameViewModel

/**
 * A list of presets by name (the recommendations' more-presets page), in the presets' grid or in
 * one column. A tapped preset's name goes to the activity's PresetNameViewModel, whose observer
 * opens it.
 */
class PresetsCategoryFragment : Fragment(), OnItemClickListener {

    private val presetNameViewModel: PresetNameViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        return RecyclerView(requireContext()).apply {
            val columns = if (args.getBoolean(ARG_GRID)) resources.getInteger(R.integer.presets_span_count) else 1
            layoutManager = GridLayoutManager(context, columns)
            adapter = PresetAdapter(context).apply {
                setData(args.getStringArrayList(ARG_PRESETS).orEmpty())
                setOnItemClickListener(this@PresetsCategoryFragment)
            }
        }
    }

    override fun onItemClick(adapter: RecyclerView.Adapter<*>, view: View, position: Int, id: Long): Boolean {
        presetNameViewModel.submitPresetName(view.getTag(R.id.custom_tag) as String)
        return true
    }

    companion object {
        private const val ARG_PRESETS = "PRESETS"
        private const val ARG_GRID = "GRID"

        fun createArgs(presets: List<String>, grid: Boolean): Bundle = Bundle().apply {
            putStringArrayList(ARG_PRESETS, ArrayList(presets))
            putBoolean(ARG_GRID, grid)
        }

        fun newInstance(args: Bundle): PresetsCategoryFragment = PresetsCategoryFragment().apply { arguments = args }
    }
}
