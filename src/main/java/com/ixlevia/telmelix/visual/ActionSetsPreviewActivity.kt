package com.ixlevia.telmelix.visual

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.AlgorithmFactoryImpl
import com.ixlevia.telmelix.algorithm.OperationProcessor
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.ActionSetV3
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.utils.ActionSetManager
import com.ixlevia.telmelix.utils.PhotoHolderManager
import java.util.Vector

/**
 * Shows one saved action set (by its id, EXTRA_ID) with its last icon; apply runs each of its
 * operations on the session photo, adds each to the history, and returns RESULT_OK. An unknown id
 * closes the screen.
 */
class ActionSetsPreviewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val actionSet = ActionSetManager.getInstance().getActionSet(intent.getIntExtra(EXTRA_ID, -1))
        if (actionSet == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_action_sets_preview)
        findViewById<ImageView>(R.id.preview).setImageBitmap(actionSet.lastIcon)
        findViewById<View>(R.id.apply).setOnClickListener { v ->
            v.isEnabled = false
            applyActionSet(actionSet)
        }
    }

    private fun applyActionSet(actionSet: ActionSetV3) {
        val photo = PhotoHolderManager.getSession()
        val bitmap = photo.bitmap
        photo.operations = Vector(actionSet.operations)
        photo.resetOrientation()
        photo.width = bitmap.width
        photo.height = bitmap.height
        OperationProcessor(AlgorithmFactoryImpl(false), object : OperationProcessor.ProcessingListener() {
            override fun onResult(bitmap: Bitmap) {}

            override fun onProgress(pixels: IntArray?, width: Int, height: Int, operation: Operation, progress: Int) {
                if (pixels != null) {
                    val result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
                    AppCore.getOperationsManager().addOperation(operation, result)
                    photo.updateBitmap(result, null, false)
                }
            }

            override fun onFinished(pixels: IntArray?, width: Int, height: Int) {
                runOnUiThread {
                    actionSet.setLastUsed()
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }).restartOperation(false)
    }

    companion object {
        const val EXTRA_ID = "ACTION_SET_ID"
    }
}
