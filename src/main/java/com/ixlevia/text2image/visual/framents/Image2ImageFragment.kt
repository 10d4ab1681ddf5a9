/*
 * Passes the current session's photo, resized by Image2ImageAlgorithm.fitBitmap, and an optional
 * cookie from the fragment arguments to a view model shared with the host activity. The fragment
 * should be built through newInstance so that the cookie is stored under ARG_COOKIE. Otherwise the
 * lookup in onViewCreated returns null.
 */
package com.ixlevia.text2image.visual.framents

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.ixlevia.telmelix.data.cookies.Image2ImageCookie
import com.ixlevia.telmelix.utils.PhotoHolderManager
import app.layout.binding.Image2ImageFragmentBinding
import com.ixlevia.text2image.utils.Image2ImageAlgorithm
import com.ixlevia.text2image.visual.viewmodels.Image2ImageViewModel

import by.kirich1409.viewbindingdelegate.viewBinding

import com.ixlevia.telmelix.R

class Image2ImageFragment : Fragment(R.layout.image2_image_fragment) {
    /**
     * Scoped to the activity, so the view model and its state outlive this fragment's view.
     */
    private val viewModel: Image2ImageViewModel by activityViewModels()

    private val binding by viewBinding(Image2ImageFragmentBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bmp = PhotoHolderManager.getSession().bitmap
        val bitmap = Image2ImageAlgorithm.fitBitmap(bmp)

        // Runs on every view creation, including a return from the back stack, so init is called
        // again with a freshly fitted bitmap.
        viewModel.init(bitmap, arguments?.getParcelable<Image2ImageCookie>(ARG_COOKIE))
    }

    companion object {
        private const val ARG_COOKIE = "ARG_COOKIE"

        fun newInstance(cookie: Image2ImageCookie?): Image2ImageFragment {
            val fragment = Image2ImageFragment()
            val args = Bundle().apply {
                putParcelable(ARG_COOKIE, cookie)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
