package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.result.Result2
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.viewmodel.SlidesActivityViewModel
import com.ixlevia.telmelix.visual.viewmodel.SlidesFragmentViewModel

/**
 * One page of the slides screen: the current photo with one preset applied. Its view model reads the page's
 * arguments (ARG_POSITION, ARG_PRESET_DATA, set by SlidesPagerAdapter), fetches what the preset lacks and
 * applies it to a copy of the photo. The page shows a progress while that runs, then the result; after a
 * failure a tap on the page tries again.
 */
class SlidesSlideFragment : Fragment(R.layout.fragment_slides_slide) {

    private val viewModel: SlidesFragmentViewModel by viewModels()
    private val activityViewModel: SlidesActivityViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val image = view.findViewById<ImageView>(R.id.slide_image)
        val progress = view.findViewById<ProgressBar>(R.id.slide_progress)

        viewModel.applyingResult.observe(viewLifecycleOwner) { result ->
            progress.isVisible = result is Result2.Loading
            image.setImageBitmap((result as? Result2.Success)?.value?.bitmap)
            view.setOnClickListener(if (result is Result2.Failure) View.OnClickListener { viewModel.start() } else null)
        }
        viewModel.attachActivityViewModel(activityViewModel)
    }

    override fun onDestroyView() {
        viewModel.release()
        super.onDestroyView()
    }
}
