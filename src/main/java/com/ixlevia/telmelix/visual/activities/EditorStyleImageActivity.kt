/*
 * Hosts Image2ImageFragment and turns each result posted to the activity's Image2ImageViewModel
 * into a stored operation of type 117. On first creation it passes the cookie of the operation
 * being edited, if any, to the fragment; after recreation the fragment is not added again. A
 * result is saved as a JPEG in the app files folder and described by a cookie with the selected
 * style, strength, seed, path and size. A half-size preview is added or replaced in the
 * repository, set into session2, and the screen finishes with RESULT_OK.
 */
package com.ixlevia.telmelix.visual.activities

import android.graphics.Bitmap
import android.os.Bundle
import androidx.activity.viewModels
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.cookies.Image2ImageCookie
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.databinding.ActivityText2ImageBinding
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeHelper
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.utils.showFragment
import com.ixlevia.text2image.visual.framents.Image2ImageFragment
import com.ixlevia.text2image.visual.viewmodels.Image2ImageViewModel
import com.ixlevia.text2image.visual.viewmodels.ScarError

class EditorStyleImageActivity : BaseActivity() {
    private val binding by ViewBindingProperty(this, ActivityText2ImageBinding::inflate)
    private val viewModel by viewModels<Image2ImageViewModel>()
    private val operationRepository = OperationRepository()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyThemeByUiMode(this)
        ResourceUtils.applyScreenOrientation(this)

        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(117))

            // The safe cast yields null when the stored cookie is of another type, so the fragment
            // then starts without one.
            val operation = operationPosition.takeIf { it != -1 }?.let { index ->
                operationRepository.getOperation(index)?.cookie() as? Image2ImageCookie
            }

            supportFragmentManager.showFragment(
                R.id.fragmentContainer,
                Image2ImageFragment.newInstance(
                    cookie = operation,
                )
            )
        }

        viewModel.resultLiveData.observe(this) { result -> handleResult(result) }
    }

    private fun handleResult(result: ScarError?) {
        // A null result is ignored.
        when (result) {
            is ScarError -> saveResult(result)
        }
    }

    private fun saveResult(text2ImageResult: ScarError) {
        // With no style selected the result is dropped and the screen stays open.
        val style = viewModel.selectedStyle ?: return
        val filePath = FileIOTools.save2AppFilesFolder(
            text2ImageResult.bitmap,
            "image2image_${System.currentTimeMillis()}.jpeg"
        )
        val cookie = Image2ImageCookie(
            prompt = style.prompt,
            imageStrength = viewModel.imageStrength,
            negativePrompt = style.negativePrompt,
            seed = text2ImageResult.seed,
            savedImage = PhotoPath.create(filePath),
            width = text2ImageResult.bitmap.width,
            height = text2ImageResult.bitmap.height,
        )
        // Halves each side with filtering, so a 1024 by 768 result gives a 512 by 384 preview.
        val previewBitmap = Bitmap.createScaledBitmap(
            text2ImageResult.bitmap,
            text2ImageResult.bitmap.width / 2,
            text2ImageResult.bitmap.height / 2,
            true
        )

        if (operationPosition == -1) {
            operationRepository.addOperation(117, cookie, previewBitmap)
        } else {
            operationRepository.replaceOperation(
                position = operationPosition,
                operationType = 117,
                cookie = cookie,
                previewBitmap = previewBitmap,
            )
        }

        PhotoHolderManager.getInstance().session2.setBitmap2(previewBitmap, null)
        setResult(RESULT_OK)
        logSaveEvent(Operation.name(117))
        finish()
    }
}
