/*
 * Hosts the settings fragment and reports its outcome to the caller when the activity finishes.
 * The result is OK only if the fragment reports unsaved changes, and the extras always carry
 * whether the theme changed. As a PackEventListener, it also shows, updates and dismisses one
 * non-cancelable progress dialog while a project is retrieved.
 */
package com.ixlevia.telmelix.visual.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.databinding.ActivitySettingsBinding
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeHelper
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.PackEventListener
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.fragment.SettingsFragment
import app.cache.EffectTracker

class SettingsActivity : AppCompatActivity(), PackEventListener {
    val binding by ViewBindingProperty(this, ActivitySettingsBinding::inflate)
    private var progressDialog: ProgressDialogFragment? = null

    private fun createProgressDialog(): ProgressDialogFragment {
        return ProgressDialogFragment().also { it.isCancelable = false }
    }

    override fun finish() {
        // Every way of closing goes through finish, so the toolbar, home and back paths all report
        // the same result.
        val fragment = supportFragmentManager.findFragmentById(R.id.settings_fragment) as SettingsFragment
        if (fragment.isThemeChanged()) {
            // Glide's memory cache and the tracker are cleared only when the theme changed.
            Glide.get(AppCore.getAppContext()).clearMemory()
            EffectTracker.obtain().clearForClass(null)
        }
        val intent =
            Intent().putExtra("IS_THEME_CHANGED", fragment.isThemeChanged())
        setResult(
            if (fragment.hasUnsavedChanges()) RESULT_OK else RESULT_CANCELED,
            intent
        )
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme and locale are applied before the toolbar is set up.
        ThemeHelper.applyThemeByUiMode(this)
        ResourceUtils.applyLocale(this)
        setSupportActionBar(binding.toolbar)
        // A single dialog instance is created here and reused for every retrieve, since dismissing
        // it never clears the field.
        if (progressDialog == null) progressDialog = createProgressDialog()
        binding.toolbar.apply {
            setNavigationIcon(R.drawable.ic_back_button)
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is handled by calling finish directly, so the result is set as for any
        // other exit.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onProjectRetrieveStart() {
        // Posting shows the dialog on the UI thread. dismissProgressDialog is posted after it, and
        // updateProgress runs on the caller's thread.
        binding.fragmentContainer.post {
            progressDialog?.showIn(this)
        }
    }

    override fun dismissProgressDialog() {
        binding.fragmentContainer.post {
            progressDialog?.dismiss()
        }
    }

    override fun updateProgress(value: Int) {
        progressDialog?.progress = value
    }

    companion object
}
