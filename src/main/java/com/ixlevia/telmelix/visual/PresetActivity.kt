package com.ixlevia.telmelix.visual

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.preset.Preset
import com.ixlevia.telmelix.visual.viewmodel.PresetDownloadViewModel
import com.ixlevia.telmelix.visual.viewmodel.PresetDownloadViewModel.PresetDownloadState

/**
 * Opens one preset by name: its description and missing packs are downloaded, then the user picks
 * the photo the preset is applied to, and the editor hub opens with the preset's operations.
 */
class PresetActivity : AppCompatActivity() {
    private val viewModel: PresetDownloadViewModel by viewModels()

    private val photoPicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) {
            finish()
        } else {
            AppCore.getPreferences().putString("SELECTED_URI", uri.toString())
            AppCore.getPreferences().putString("SELECTED_PATH", "")
            startActivity(
                Intent(this, MainMenuActivity::class.java)
                    .putExtra("FILE_URI", uri.toString())
                    .putExtra("SELECTED_PACK_ID", -1)
            )
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preset)
        val presetName = intent.getStringExtra(PRESET_NAME) ?: ""
        viewModel.getPresetState().observe(this) { event ->
            when (val state = event.getContentIfNotHandled()) {
                is PresetDownloadState.Ready -> onPresetReady(state.preset)
                is PresetDownloadState.NoInternetConnection -> finishWithMessage(R.string.no_internet)
                is PresetDownloadState.PackageEvent -> finishWithMessage(R.string.cant_open_file)
                else -> Unit
            }
        }
        if (savedInstanceState == null) {
            AppCore.logEventPairs(intent.getStringExtra(SOURCE) ?: "Preset_v2", arrayOf("id", presetName, "status", "opened"))
            viewModel.loadPreset(presetName)
        }
    }

    private fun onPresetReady(preset: Preset) {
        val operations = AppCore.getOperationsManager()
        operations.setOperations(preset.operations)
        operations.setPresetMode(true)
        photoPicker.launch("image/*")
    }

    private fun finishWithMessage(messageId: Int) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show()
        finish()
    }

    companion object {
        private const val PRESET_NAME = "PRESET_NAME"
        private const val SOURCE = "SOURCE"

        @JvmStatic
        @JvmOverloads
        fun start(context: Context, presetName: String, source: String = "Preset_v2") {
            context.startActivity(
                Intent(context, PresetActivity::class.java)
                    .putExtra(PRESET_NAME, presetName)
                    .putExtra(SOURCE, source)
            )
        }
    }
}
