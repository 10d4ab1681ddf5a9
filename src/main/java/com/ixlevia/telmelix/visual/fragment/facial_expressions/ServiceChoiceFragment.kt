package com.ixlevia.telmelix.visual.fragment.facial_expressions

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.items.ServiceChoiceItem
import com.ixlevia.ai.changefacial.data.ServiceChoice
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.viewmodel.facial_expresiions.FacialRecognitionActivityViewModel
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter

/**
 * The facial expression tool's start screen (FacialRecognitionActivity's graph): one card per
 * expression the service offers, the last one made checked. A tap asks the service for it.
 */
class ServiceChoiceFragment : Fragment(R.layout.fragment_service_choice) {

    private val viewModel: FacialRecognitionActivityViewModel by activityViewModels()
    private val itemAdapter = ItemAdapter<ServiceChoiceItem>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = FastAdapter.with(itemAdapter)
        adapter.onClickListener = { _, _, item, _ ->
            viewModel.applyExpression(item.serviceChoice)
            true
        }
        view.findViewById<RecyclerView>(R.id.service_choice_list).apply {
            layoutManager = GridLayoutManager(context, 2)
            this.adapter = adapter
        }
        viewModel.result.observe(viewLifecycleOwner) { result ->
            itemAdapter.set(ServiceChoice.values().map { ServiceChoiceItem(it, null, it == result?.style?.type) })
        }
    }
}
