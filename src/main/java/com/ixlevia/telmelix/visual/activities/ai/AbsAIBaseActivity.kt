package com.ixlevia.telmelix.visual.activities.ai

import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.visual.activities.BaseActivity

/**
 * Base class for AI activities. On creation it sets up the toolbar and calls the
 * hooks that subclasses implement for the title, the content, the views and the listeners.
 */
abstract class AbsAIBaseActivity : BaseActivity() {
    /**
     * Returns the title text for the activity, passed to [logOpenEvent] on first creation.
     */
    abstract fun getTitleText(): String

    /**
     * Sets the content layout for the activity.
     */
    abstract fun setContentLayout(layoutRes: Int)

    /**
     * Initializes the views of the activity.
     */
    abstract fun setupViews()

    /**
     * Sets up listeners for interactive views in the activity.
     */
    abstract fun setupListeners()

    /**
     * Uses the toolbar, if the layout has one, as the action bar with the back button icon.
     */
    open fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.let {
            setSupportActionBar(it)
            // setSupportActionBar has just installed the toolbar, so the action bar is not null
            // here.
            supportActionBar!!.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setDisplayShowTitleEnabled(true)
                setHomeAsUpIndicator(R.drawable.ic_back_button)
            }
        }
    }

    /**
     * On first creation logs the open event and sets the content; then sets up
     * the toolbar, the views and the listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ResourceUtils.applyScreenOrientation(this)
        // Skipped when restoring from saved state, so the open event is logged only on the first
        // creation.
        if (savedInstanceState == null) {
            logOpenEvent(getTitleText())
            setContentLayout(operationPosition)
        }
        // The toolbar lookup needs the content layout set first. A layout without a toolbar leaves
        // the action bar unchanged.
        setupToolbar()
        setupViews()
        setupListeners()
    }
}
