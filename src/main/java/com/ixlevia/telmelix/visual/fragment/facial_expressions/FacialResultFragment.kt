package com.ixlevia.telmelix.visual.fragment.facial_expressions

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.Glide
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.viewmodel.facial_expresiions.FacialRecognitionActivityViewModel

/**
 * The facial expression tool's result (FacialRecognitionActivity's graph): the photo with the new
 * expression, and apply, which saves it into the photo.
 */
class FacialResultFragment : Fragment(R.layout.fragment_facial_result) {

    private val viewModel: FacialRecognitionActivityViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val image = view.findViewById<ImageView>(R.id.result_image)
        viewModel.result.observe(viewLifecycleOwner) { result ->
            when {
                result == null -> image.setImageDrawable(null)
                result.bitmap != null -> image.setImageBitmap(result.bitmap)
                else -> Glide.with(this).load(result.resultPath).into(image)
            }
        }
        view.findViewById<View>(R.id.save_button).setOnClickListener { viewModel.save() }
    }
}
