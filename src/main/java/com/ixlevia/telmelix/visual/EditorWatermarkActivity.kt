package com.ixlevia.telmelix.visual

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.PixelTaskListener
import com.ixlevia.telmelix.algorithm.WatermarkAlgorithm
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.WatermarkCookies
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.viewmodel.WatermarkSettings
import com.ixlevia.telmelix.visual.viewmodel.WatermarkViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The watermark tool (operation 38): a text drawn over the photo with the scale, colour and alpha
 * that WatermarkViewModel keeps. The preview is rendered on a reduced copy of the photo; applying
 * renders the full photo and records the operation.
 */
class EditorWatermarkActivity : BaseActivity() {
    private val viewModel: WatermarkViewModel by viewModels()
    private lateinit var previewImage: ImageView
    private var previewSource: Bitmap? = null
    private var previewJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor_watermark)
        setOperationTitle(R.string.watermark)
        previewImage = findViewById(R.id.preview_image)

        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(38))
            // -1 means a new operation; otherwise the edited operation's settings are loaded.
            if (operationPosition != -1) {
                val op = AppCore.getOperationsManager().getOperation(operationPosition)
                if (op.type() == 38) {
                    viewModel.loadCookies(op.cookie() as WatermarkCookies)
                }
            }
        }

        val textView = findViewById<EditText>(R.id.watermark_text)
        textView.setText(viewModel.text)
        textView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                viewModel.text = s?.toString() ?: ""
            }
        })
        findViewById<SeekBar>(R.id.scale_seek_bar).apply {
            progress = viewModel.scalePercent.toInt()
            setOnSeekBarChangeListener(SeekBarChange { viewModel.scalePercent = it.toFloat() })
        }
        findViewById<SeekBar>(R.id.alpha_seek_bar).apply {
            progress = viewModel.colorAlpha
            setOnSeekBarChangeListener(SeekBarChange { viewModel.colorAlpha = it })
        }
        findViewById<Button>(R.id.apply_button).setOnClickListener { save() }

        viewModel.settingsLiveData.observe(this) { renderPreview(it) }
    }

    private fun createCookies(settings: WatermarkSettings): WatermarkCookies {
        return WatermarkCookies(settings.id, settings.fontId, settings.color, settings.colorAlpha, settings.text, settings.scale)
    }

    /**
     * Runs the operation's own algorithm on the pixels of the bitmap and returns the result.
     */
    private fun applyWatermark(source: Bitmap, cookies: WatermarkCookies): Bitmap {
        val width = source.width
        val height = source.height
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)
        var error: Throwable? = null
        WatermarkAlgorithm(pixels, width, height, cookies, object : PixelTaskListener {
            override fun onPixelsReady(pixels: IntArray, width: Int, height: Int) = Unit

            override fun onError(t: Throwable) {
                error = t
            }

            override fun onMessage(message: String) = Unit
        }).run()
        error?.let { throw it }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    private fun renderPreview(settings: WatermarkSettings) {
        val cookies = createCookies(settings)
        previewJob?.cancel()
        previewJob = lifecycleScope.launch {
            val result = withContext(Dispatchers.Default) {
                val source = previewSource ?: PSApplication.getEditableImage().bitmap.let { bitmap ->
                    // The preview is drawn on a copy no longer than 1024 px on its longer side.
                    val ratio = 1024f / maxOf(bitmap.width, bitmap.height)
                    if (ratio < 1f) {
                        Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).toInt(), (bitmap.height * ratio).toInt(), true)
                    } else {
                        bitmap
                    }
                }.also { previewSource = it }
                applyWatermark(source, cookies)
            }
            previewImage.setImageBitmap(result)
        }
    }

    private fun save() {
        val settings = viewModel.settingsLiveData.value ?: return
        if (settings.text.isEmpty()) {
            finish()
            return
        }
        showProgress()
        val cookies = createCookies(settings)
        lifecycleScope.launch(Dispatchers.Default) {
            val image = PSApplication.getEditableImage()
            val bitmap = applyWatermark(image.bitmap, cookies)
            val operation = Operation(38, cookies)
            image.setBitmap2(bitmap, null)
            // -1 appends a new operation; otherwise the edited one is replaced in place.
            if (operationPosition == -1) {
                AppCore.getOperationsManager().addOperation(operation, bitmap)
            } else {
                AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bitmap)
            }
            logSaveEvent(operation.name())
            withContext(Dispatchers.Main) {
                dismissProgressDialog()
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    private class SeekBarChange(private val onChange: (Int) -> Unit) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) onChange(progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

        override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
    }
}
