package com.ixlevia.telmelix.visual

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.result2.Result2
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.StickersStore
import com.ixlevia.text2image.data.remote.SDEngine
import com.ixlevia.text2image.domain.model.Text2ImageInput
import com.ixlevia.text2image.domain.model.Text2ImageRepository
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * Makes a sticker from a text prompt: the text-to-image service draws it, the first picture becomes
 * a custom sticker, and its id is returned as "id", as the sticker constructor returns its sticker.
 * INPUT_SEARCH_TEXT, when given, is the starting prompt.
 */
class GenerateStickerActivity : AppCompatActivity() {
    private lateinit var promptText: EditText
    private lateinit var generateButton: Button
    private lateinit var progressBar: ProgressBar

    private val repository by lazy {
        Text2ImageRepository.create(applicationContext, null, "", SDEngine.entries)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generate_sticker)
        promptText = findViewById(R.id.prompt_text)
        generateButton = findViewById(R.id.generate_button)
        progressBar = findViewById(R.id.progress_bar)
        if (savedInstanceState == null) {
            promptText.setText(intent.getStringExtra("INPUT_SEARCH_TEXT") ?: "")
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
                    if (path == null) {
                        onFailed()
                    } else {
                        repository.addRecentStickerPrompt(prompt, prompt)
                        val clipart = StickersStore.getInstance().addCustomSticker(path, null)
                        setResult(RESULT_OK, Intent().putExtra("id", clipart.id))
                        finish()
                    }
                }
                is Result2.Failure -> onFailed()
            }
        }
    }

    private fun onFailed() {
        setInProgress(false)
        Toast.makeText(this, R.string.cant_open_file, Toast.LENGTH_SHORT).show()
    }

    private fun setInProgress(inProgress: Boolean) {
        progressBar.visibility = if (inProgress) View.VISIBLE else View.GONE
        generateButton.isEnabled = !inProgress
    }

    companion object
}
