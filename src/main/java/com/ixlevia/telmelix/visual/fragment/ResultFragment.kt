package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.items.CartoonResultItem
import com.bumptech.glide.Glide
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.viewmodel.CartoonToolActivityViewModel
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter

/**
 * The cartoon tool's results (CartoonToolActivity's graph): the selected result large, every style
 * rendered so far in a row to choose from, and apply, which saves the selected one.
 */
class ResultFragment : Fragment(R.layout.fragment_cartoon_result) {

    private val viewModel: CartoonToolActivityViewModel by activityViewModels()
    private val itemAdapter = ItemAdapter<CartoonResultItem>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val image = view.findViewById<ImageView>(R.id.result_image)
        val adapter = FastAdapter.with(itemAdapter)
        adapter.onClickListener = { _, _, item, _ ->
            viewModel.selectedResult = item.result
            showSelected(image)
            true
        }
        view.findViewById<RecyclerView>(R.id.results_list).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = adapter
        }
        viewModel.resultsStream.observe(viewLifecycleOwner) { results ->
            itemAdapter.set(results.map { CartoonResultItem(it, false, 0) })
            showSelected(image)
        }
        view.findViewById<View>(R.id.save_button).setOnClickListener { viewModel.save() }
    }

    private fun showSelected(image: ImageView) {
        val result = viewModel.selectedResult ?: return
        if (result.bitmap != null) {
            image.setImageBitmap(result.bitmap)
        } else {
            Glide.with(this).load(result.resultPath).into(image)
        }
    }
}
