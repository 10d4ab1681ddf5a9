package com.ixlevia.telmelix.visual.activities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.viewmodel.KeywordsSearchViewModel

/**
 * Keyword search of the pack store, opened from the start screen's search field. The field filters
 * the recent and recommended keywords (all keywords once a query is typed); a tapped keyword, or
 * the search key, opens the packs of that keyword in TagPackagesActivity.
 */
class KeywordsSearchActivity : AppCompatActivity() {

    private val viewModel by viewModels<KeywordsSearchViewModel>()

    private val adapter = KeywordAdapter { position, name -> onKeywordClick(position, name) }

    private lateinit var searchText: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_keywords_search)

        searchText = findViewById(R.id.search_text)
        findViewById<RecyclerView>(R.id.keywords_list).apply {
            layoutManager = LinearLayoutManager(this@KeywordsSearchActivity)
            adapter = this@KeywordsSearchActivity.adapter
        }

        searchText.doAfterTextChanged { viewModel.search(it?.toString()) }
        searchText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                viewModel.onSearchSubmitted(0)
                true
            } else {
                false
            }
        }

        viewModel.currentNamesStream.observe(this) { showKeywords() }
        viewModel.filterStream.observe(this) { showKeywords() }
        viewModel.events.observe(this) { event ->
            when (val e = event.getContentIfNotHandled()) {
                is KeywordsSearchViewModel.Event.KeywordSelected -> openKeyword(e.keyword, e.packs)
                null -> {}
            }
        }

        // The view model keeps its data across recreation, so it is loaded once.
        if (savedInstanceState == null) {
            viewModel.initData()
        }
    }

    private fun showKeywords() {
        val filter = viewModel.filter
        val names = viewModel.currentNamesStream.value.orEmpty().filter { viewModel.matchesQuery(it, filter) }
        viewModel.setResults(filter, names)
        adapter.setNames(names)
    }

    private fun onKeywordClick(position: Int, name: String) {
        viewModel.onKeywordClick(name)
        // The field shows the chosen keyword, which is then opened like a submitted query.
        searchText.setText(viewModel.filter)
        searchText.setSelection(searchText.length())
        viewModel.onSearchSubmitted(position)
    }

    private fun openKeyword(keyword: String, packs: Set<Int>) {
        startActivity(Intent(this, TagPackagesActivity::class.java).apply {
            putExtra("TITLE", keyword)
            putIntegerArrayListExtra("PACKS_LIST", ArrayList(packs))
            putExtra("SHOW_PACK_CONTINUE_ACTIONS", intent.getBooleanExtra("SHOW_PACK_CONTINUE_ACTIONS", false))
        })
    }

    private class KeywordAdapter(
        private val onClick: (Int, String) -> Unit
    ) : RecyclerView.Adapter<KeywordAdapter.Holder>() {

        private var names: List<String> = emptyList()

        fun setNames(names: List<String>) {
            this.names = names
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
            return Holder(view)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val name = names[position]
            holder.text.text = name
            holder.itemView.setOnClickListener { onClick(holder.bindingAdapterPosition, name) }
        }

        override fun getItemCount(): Int = names.size

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val text: TextView = view.findViewById(android.R.id.text1)
        }
    }
}
