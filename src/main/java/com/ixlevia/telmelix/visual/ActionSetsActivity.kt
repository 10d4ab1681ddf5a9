package com.ixlevia.telmelix.visual

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixlevia.telmelix.R

/**
 * The action-sets screen: hosts ActionSetsCategoryFragment for the category given in the intent
 * (the favourite action sets when none is given) and keeps the key of the preset the fragment
 * opened. It closes once the last favourite is removed.
 */
class ActionSetsActivity : AppCompatActivity(), ActionSetsCategoryFragment.ActionSetsListener {
    var presetKey: String? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_action_sets)
        presetKey = savedInstanceState?.getString(PRESET_KEY)
        if (savedInstanceState == null) {
            val arguments = ActionSetsCategoryFragment.createArguments(intent.getIntExtra(CATEGORY, -1), title.toString(),
                intent.getStringExtra("PRESETS_SKU"))
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ActionSetsCategoryFragment.newInstance(arguments))
                .commitNow()
        }
    }

    fun setPresetKey(key: String) {
        presetKey = key
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(PRESET_KEY, presetKey)
    }

    override fun onOperationsEmpty() {
        finish()
    }

    companion object {
        const val CATEGORY = "CATEGORY"
        private const val PRESET_KEY = "PRESET_KEY"
    }
}
