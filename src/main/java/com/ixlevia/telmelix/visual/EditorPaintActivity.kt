package com.ixlevia.telmelix.visual

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.core.view.doOnLayout
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.OperationProcessor
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.FigureCookies
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PaintCookies
import com.ixlevia.telmelix.data.PaintPath
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.components.DrawView
import history.HistoryListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The brush (operation 28): strokes are drawn on the photo with DrawView, each finished stroke is
 * kept as a PaintPath, undo drops the last one, and applying renders the strokes on the full photo
 * through the operation's algorithm and records the operation.
 */
class EditorPaintActivity : BaseActivity() {
    private lateinit var drawView: DrawView
    private val paths = ArrayList<PaintPath>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor_paint)
        setOperationTitle(R.string.brush)
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(28))
        }
        drawView = findViewById(R.id.draw_view)
        drawView.setPhoto(PSApplication.getEditableImage().bitmap)
        drawView.doOnLayout { drawView.updateLayout() }
        drawView.setHistoryUpdateListener(object : HistoryListener {
            override fun onHistoryUpdate() {
                drawView.paintPath?.let { paths.add(it) }
            }
        })
        findViewById<Button>(R.id.undo).setOnClickListener { undo() }
        findViewById<Button>(R.id.apply_button).setOnClickListener { save() }
    }

    private fun undo() {
        if (paths.isEmpty()) return
        paths.removeAt(paths.size - 1)
        drawView.redrawWithPaths(paths)
    }

    private fun save() {
        if (paths.isEmpty()) {
            finish()
            return
        }
        showProgress()
        val operation = Operation(28, PaintCookies(ArrayList(paths), ArrayList<FigureCookies>()))
        lifecycleScope.launch(Dispatchers.Default) {
            val image = PSApplication.getEditableImage()
            val result = OperationProcessor.processPhoto(operation, image)
            withContext(Dispatchers.Main) {
                dismissProgressDialog()
                if (result.isFailure) {
                    Toast.makeText(this@EditorPaintActivity, R.string.cant_open_file, Toast.LENGTH_SHORT).show()
                    return@withContext
                }
                val bitmap = image.bitmap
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
        }
    }
}
