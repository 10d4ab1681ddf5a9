/*
 * Lets the user pick a text preset and returns it to the caller. PresetDownloadViewModel's preset
 * events are filtered, and the first event that gets through ends the activity, but only if its
 * preset holds an operation of type 18. In that case the result carries that operation's cookie
 * and the preset name as extras. Orientation and theme are applied before the toolbar is set up.
 */
package com.ixlevia.telmelix.visual

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import databinding.ActivityTextPresetListBinding
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.preset.Preset
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeHelper
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.viewmodel.PresetDownloadViewModel

class TextPresetListActivity : AppCompatActivity() {

  private val binding by ViewBindingProperty(this, ActivityTextPresetListBinding::inflate)
  private val viewModel: PresetDownloadViewModel by viewModels()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    ResourceUtils.applyScreenOrientation(this)
    ThemeHelper.applyCurrentTheme(this)

    setupToolbar()
    observePresets()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The up arrow goes through the back dispatcher, so it acts like system back. Any other item
    // returns false and is left unhandled.
    if (item.itemId == android.R.id.home) {
      onBackPressedDispatcher.onBackPressed()
      return true
    }
    return false
  }

  private fun setupToolbar() {
    setSupportActionBar(binding.toolbar)
    // The non-null assertion holds because setSupportActionBar has just installed the toolbar as
    // the action bar.
    supportActionBar!!.apply {
      setTitle(R.string.text)
      setHomeAsUpIndicator(R.drawable.ic_back)
      setDisplayHomeAsUpEnabled(true)
    }
  }

  /**
   * The inner filter drops null values and the outer filter drops events whose hasBeenHandled is
   * already true.
   */
  private fun observePresets() {
    // Only non-null values that report isNew() reach the observer
    FilteredLiveData(FilteredLiveData(viewModel.presetLiveData) { it != null }) { !it.hasBeenHandled }
      .observe(this, ::finishWithPreset)
  }

  /**
   * Reads the preset with peekContent and does not call any consuming accessor.
   */
  private fun finishWithPreset(value: LiveDataEvent<Preset>) {
    val preset = value.peekContent()
    // Only the first operation of type 18 is used because of the break. If no operation matches,
    // no result is set and the activity stays open.
    for (operation in preset.operations) {
      if (operation.type() == 18) {
        val data = Intent().apply {
          // Requires the cookie to be Parcelable so that it can be stored in the intent.
          putExtra("multi_text_cookies", operation.cookie() as Parcelable)
          putExtra("PRESET_NAME", preset.name)
        }
        setResult(Activity.RESULT_OK, data)
        finish()
        break
      }
    }
  }
}
