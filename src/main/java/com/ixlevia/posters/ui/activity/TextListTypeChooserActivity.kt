/*
 * Shows text list types in a two-column staggered grid and hands the one the user picks back to
 * the activity that started this screen. onCreate inflates the binding before setting up the
 * toolbar and the list, because both setup methods read it. When the adapter reports a selection,
 * the type is stored under the textListTypeExtra key with RESULT_OK and the screen closes. Leaving
 * through the up arrow sets no result here.
 */
package com.ixlevia.posters.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import binding.ActivityTextListTypeChooserBinding
import com.ixlevia.posters.utils.TextListType
import com.ixlevia.posters.utils.applyToolbarTheme
import com.ixlevia.telmelix.R
import resources.TextResourceIds
import ui.textlist.TextTypeAdapter

class TextListTypeChooserActivity : AppCompatActivity(), TextTypeAdapter.TextTypeListener {
    private lateinit var binding: ActivityTextListTypeChooserBinding

    /**
     * The adapter is built at construction time with this activity as its listener, which is
     * before the binding exists, and it is attached to the list in setUpRecyclerView.
     */
    private val adapter = TextTypeAdapter(this)

    private fun setUpRecyclerView() {
        with(binding.recyclerView) {
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            // The qualified `this` is needed because inside `with`, a bare `adapter` refers to the
            // RecyclerView's own property.
            adapter = this@TextListTypeChooserActivity.adapter
        }
    }

    private fun setUpToolbar() {
        setSupportActionBar(binding.toolbar)
        binding.toolbar.applyToolbarTheme()
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setTitle(R.string.text_templates)
            setSubtitle(TextResourceIds.select_text_template)
        }
    }

    override fun onTypeSelected(type: TextListType) {
        Intent().also { result ->
            result.putExtra("textListTypeExtra", type)
            setResult(Activity.RESULT_OK, result)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTextListTypeChooserBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setUpToolbar()
        setUpRecyclerView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar up arrow is handled the same way as the back button.
            onBackPressed()
        }
        return false
    }
}
