package com.ixlevia.telmelix.visual

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.TextImageItem
import app.binding.ColorSplashEditorBinding
import com.ixlevia.colorsplash.components.ColorSplashCookie
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.OperationProcessor
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Colour splash (operation 11): the user brushes the areas of the photo that keep their colour on
 * EditorColorSplashComponent; applying renders the photo through the operation's algorithm with
 * the brushed mask and records the operation.
 */
class EditorColorSplashActivity : BaseActivity() {
    private lateinit var binding: ColorSplashEditorBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ColorSplashEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.controlsPanel.toolbar.setText(R.string.color_splash)
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(11))
        }
        setupActions()
    }

    private fun setupActions() {
        val items = ItemAdapter<TextImageItem>()
        items.add(
            listOf(
                TextImageItem(R.id.undo, R.string.undo, R.drawable.ic_undo),
                TextImageItem(R.id.redo, R.string.redo, R.drawable.ic_redo),
                TextImageItem(R.id.apply, R.string.apply, R.drawable.ic_apply)
            )
        )
        val adapter = FastAdapter.with(items)
        adapter.onClickListener = { _, _, item, _ ->
            when (item.id) {
                R.id.undo -> binding.colorSplashComponent.undo()
                R.id.redo -> binding.colorSplashComponent.redo()
                R.id.apply -> save()
            }
            true
        }
        binding.controlsPanel.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.controlsPanel.recyclerView.adapter = adapter
    }

    private fun save() {
        val component = binding.colorSplashComponent
        if (!component.isEdited) {
            finish()
            return
        }
        showProgress()
        val operation = Operation(11, component.cookie as ColorSplashCookie)
        lifecycleScope.launch(Dispatchers.Default) {
            val image = PSApplication.getEditableImage()
            val result = OperationProcessor.processPhoto(operation, image)
            withContext(Dispatchers.Main) {
                dismissProgressDialog()
                if (result.isFailure) {
                    Toast.makeText(this@EditorColorSplashActivity, R.string.cant_open_file, Toast.LENGTH_SHORT).show()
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
