package com.ixlevia.telmelix.visual

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.welnevel.WelneVelConfigLoader
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.PixelTaskListener
import com.ixlevia.telmelix.algorithm.WelneVelAlgorithm
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookie.WelneVelCookies
import com.ixlevia.telmelix.utils.config.welnevel.WelneVelStyle
import com.ixlevia.telmelix.visual.activities.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * AI elements (operation 122): the styles of the welnevel config are listed; the chosen style's
 * prompt is applied to the photo by WelneVelAlgorithm through the AI backend, the result is shown,
 * and applying records the operation with it.
 */
class WelneVelActivity : BaseActivity() {
    private lateinit var previewImage: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var applyButton: Button
    private var styles: List<WelneVelStyle> = emptyList()
    private var result: Bitmap? = null
    private var resultCookies: WelneVelCookies? = null
    private val operationUuid: UUID = UUID.randomUUID()
    private var job: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welnevel)
        setOperationTitle(R.string.add_ai_elements)
        previewImage = findViewById(R.id.preview_image)
        progressBar = findViewById(R.id.progress_bar)
        applyButton = findViewById(R.id.apply_button)
        applyButton.isEnabled = false
        applyButton.setOnClickListener { save() }
        previewImage.setImageBitmap(PSApplication.getEditableImage().bitmap)
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(122))
        }

        val listView = findViewById<ListView>(R.id.styles_list)
        listView.setOnItemClickListener { _, _, position, _ -> applyStyle(styles[position]) }
        val loader = WelneVelConfigLoader.instance
        loader.request {
            runOnUiThread {
                styles = loader.getConfig(false).styles
                listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, styles.map { it.prompt })
            }
        }
    }

    private fun applyStyle(style: WelneVelStyle) {
        job?.cancel()
        setInProgress(true)
        val cookies = WelneVelCookies(style)
        job = lifecycleScope.launch {
            val bitmap = withContext(Dispatchers.Default) {
                val source = PSApplication.getEditableImage().bitmap
                val width = source.width
                val height = source.height
                val pixels = IntArray(width * height)
                source.getPixels(pixels, 0, width, 0, 0, width, height)
                var done: Bitmap? = null
                WelneVelAlgorithm(pixels, width, height, cookies, operationUuid, false, object : PixelTaskListener {
                    override fun onPixelsReady(pixels: IntArray, width: Int, height: Int) {
                        done = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
                    }

                    override fun onError(t: Throwable) = Unit

                    override fun onMessage(message: String) = Unit
                }).run()
                done
            }
            setInProgress(false)
            if (bitmap == null) {
                Toast.makeText(this@WelneVelActivity, R.string.cant_open_file, Toast.LENGTH_SHORT).show()
            } else {
                result = bitmap
                resultCookies = cookies
                previewImage.setImageBitmap(bitmap)
                applyButton.isEnabled = true
            }
        }
    }

    private fun save() {
        val bitmap = result ?: return
        val cookies = resultCookies ?: return
        val operation = Operation(122, cookies, operationUuid)
        PSApplication.getEditableImage().setBitmap2(bitmap, null)
        // -1 appends a new operation; otherwise the edited one is replaced in place.
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(operation, bitmap)
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bitmap)
        }
        logSaveEvent(operation.name())
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun setInProgress(inProgress: Boolean) {
        progressBar.visibility = if (inProgress) View.VISIBLE else View.GONE
        applyButton.isEnabled = !inProgress && result != null
    }
}
