package com.ixlevia.telmelix.visual

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.prefs2.PreferenceStore
import app.result2.Result2
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.packs.BasePackManager
import com.ixlevia.text2image.data.remote.SDEngine
import com.ixlevia.text2image.domain.model.Text2ImageInput
import com.ixlevia.text2image.domain.model.Text2ImageRepository
import kotlinx.coroutines.launch
import java.io.File
import java.util.UUID

/**
 * Text to image (operation 135): the text-to-image service draws a picture from the typed prompt.
 * Opened as a photo source (ARG_MENU_ID 99) it returns the picture as ARG_RESULT_URI; opened as a
 * tool it makes the picture the photo of the editor hub.
 */
class Text2ImageActivity : AppCompatActivity() {
    private lateinit var promptText: EditText
    private lateinit var generateButton: Button
    private lateinit var progressBar: ProgressBar

    private val repository by lazy {
        Text2ImageRepository.create(applicationContext, null, "", SDEngine.entries)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_to_image)
        promptText = findViewById(R.id.prompt_text)
        generateButton = findViewById(R.id.generate_button)
        progressBar = findViewById(R.id.progress_bar)
        if (savedInstanceState == null) {
            AppCore.logEventPairs("Text2Image", arrayOf("source", intent.getStringExtra(SOURCE_NAME_KEY) ?: "unknown"))
        }
        generateButton.setOnClickListener { generate(promptText.text.toString().trim()) }
    }

    private fun generate(prompt: String) {
        if (prompt.isEmpty()) return
        setInProgress(true)
        lifecycleScope.launch {
            val input = Text2ImageInput(UUID.randomUUID().toString(), prompt, "", engine = SDEngine.entries.first())
            when (val result = repository.getRemoteImagePathList(applicationContext, input)) {
                is Result2.Success -> {
                    val path = result.data.firstOrNull()
                    if (path == null) onFailed() else onGenerated(prompt, path)
                }
                is Result2.Failure -> onFailed()
            }
        }
    }

    private suspend fun onGenerated(prompt: String, path: String) {
        repository.addRecentImagePrompt(prompt, prompt)
        val uri = Uri.fromFile(File(path)).toString()
        if (intent.getIntExtra("ARG_MENU_ID", 100) == 99) {
            setResult(RESULT_OK, Intent().putExtra("ARG_RESULT_URI", uri))
        } else {
            startActivity(
                Intent(this, MainMenuActivity::class.java)
                    .putExtra("FILE_PATH", path)
                    .putExtra("FILE_URI", uri)
            )
        }
        finish()
    }

    private fun onFailed() {
        setInProgress(false)
        Toast.makeText(this, R.string.cant_open_file, Toast.LENGTH_SHORT).show()
    }

    private fun setInProgress(inProgress: Boolean) {
        progressBar.visibility = if (inProgress) View.VISIBLE else View.GONE
        generateButton.isEnabled = !inProgress
    }

    /**
     * What the text-to-image model needs from the app: the packs (styles) and the preferences.
     */
    class Dependencies(val packManager: BasePackManager<*, *>, val preferences: PreferenceStore)

    companion object {
        /** Extra naming the screen that opened text to image, for the statistics. */
        const val SOURCE_NAME_KEY = "SOURCE_SCREEN_NAME"
    }
}
