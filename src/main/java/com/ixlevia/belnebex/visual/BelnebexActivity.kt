package com.ixlevia.belnebex.visual

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixlevia.belnebex.visual.components.ObdevoEditorView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.PhotoPath

/**
 * The frame collage: the template SELECTED_TEMPLATE (or the one last chosen) with the photos of
 * IMAGE_PATH_LIST placed in its areas in order.
 */
class BelnebexActivity : AppCompatActivity() {

    private lateinit var editorView: ObdevoEditorView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PSApplication.setupActivity(this)
        // The editor view loads BelnebexChooserActivity.templateIndex when it is inflated.
        BelnebexChooserActivity.templateIndex =
            intent.getIntExtra("SELECTED_TEMPLATE", BelnebexChooserActivity.templateIndex)
        setContentView(R.layout.activity_belnebex)
        editorView = findViewById(R.id.belnebex_editor)
        val paths = intent.getParcelableArrayListExtra<PhotoPath>("IMAGE_PATH_LIST").orEmpty()
        paths.forEachIndexed { index, path -> editorView.replaceAreaImage(path, index) }
        editorView.requestRedraw()
    }
}
