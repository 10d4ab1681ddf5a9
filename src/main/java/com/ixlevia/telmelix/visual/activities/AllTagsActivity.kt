/*
 * Shows a tag-browsing screen whose toolbar search box forwards each text change as a filter to
 * the fragment in the container. When an activity started from here returns RESULT_OK, the
 * returned id is stored and this screen closes, passing the id back to its caller through finish.
 * Ads are paused and destroyed on pause and resumed on resume.
 */
package com.ixlevia.telmelix.visual.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import com.ixlevia.lib.R
import com.ixlevia.lib.databinding.ActivityAllTagsBinding
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ActivityHelper
import com.ixlevia.telmelix.utils.ColorUtils
import com.ixlevia.telmelix.utils.ThemeHelper
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.components.AllTagsFragment

class AllTagsActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
    private val startTime = System.currentTimeMillis()

    /**
     * -1 means no tag was picked; finish only builds a result when this has changed.
     */
    private var selectedId = -1

    private val binding by ViewBindingProperty(this, ActivityAllTagsBinding::inflate)

    private var searchView: SearchView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ThemeHelper.applyThemeByUiMode(this)
        ColorUtils.setupColors(this)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_back_button)
            it.setTitle(R.string.images_for_tag)
        }
    }

    override fun finish() {
        // With no pick, nothing is set here, so a plain back press leaves the caller with the
        // default canceled result.
        if (selectedId != -1) {
            AppCore.getPreferences().putBoolean("IS_LAST_CATEGORY_FAVORITE", false)
            val intent = Intent()
            intent.putExtra("id", selectedId)
            setResult(RESULT_OK, intent)
        }
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (data != null) {
                // A reply without an "id" extra leaves -1, so finish sends RESULT_OK from the next
                // line with no intent data.
                selectedId = data.getIntExtra("id", -1)
            }
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onBackPressed() {
        // The first back press only collapses an expanded search box; a second one leaves the
        // screen.
        if (searchView != null && !searchView!!.isIconified) {
            searchView?.isIconified = true
            return
        }
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.all_tags_menu, menu)
        // searchView stays null until the menu is built, which is why back handling checks for
        // null.
        searchView = menu.findItem(R.id.search_item).actionView as SearchView
        searchView?.setOnQueryTextListener(this)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        ActivityHelper.pauseAds(this)
        ActivityHelper.destroyAds(this)
        super.onPause()
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Filtering runs on every keystroke, so typing "ab" applies "a" and then "ab".
        val allTagsFragment = binding.fragmentContainer.getFragment<AllTagsFragment>()
        allTagsFragment.applyFilter(newText)
        return true
    }

    /**
     * Returning false leaves submit to SearchView's default handling, since filtering already
     * happened on each change.
     */
    override fun onQueryTextSubmit(query: String) = false

    override fun onResume() {
        super.onResume()
        ActivityHelper.resumeAds(this)
        ActivityHelper.onActivityStart(this)
    }
}
