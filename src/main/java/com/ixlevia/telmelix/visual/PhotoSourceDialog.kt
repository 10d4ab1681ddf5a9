package com.ixlevia.telmelix.visual

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ixlevia.telmelix.R

/**
 * Asks where a photo comes from: the photo library (when offered) or text-to-image. Cancelling
 * the dialog leaves the choice to the plain media picker.
 */
class PhotoSourceDialog : DialogFragment() {

    interface Listener {
        fun openPhotoLibrary()

        fun onTextToImageRequested()

        fun onCancelled()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show(activity: FragmentActivity) {
        if (activity.isFinishing || activity.supportFragmentManager.isStateSaved) return
        show(activity.supportFragmentManager, TAG)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val showPhotoLibrary = requireArguments().getBoolean(ARG_SHOW_PHOTO_LIBRARY)
        val sources = if (showPhotoLibrary) {
            intArrayOf(R.string.photo_library, R.string.text_to_image)
        } else {
            intArrayOf(R.string.text_to_image)
        }
        return AlertDialog.Builder(requireContext())
            .setItems(sources.map { getString(it) }.toTypedArray()) { _, which ->
                when (sources[which]) {
                    R.string.photo_library -> listener?.openPhotoLibrary()
                    else -> listener?.onTextToImageRequested()
                }
            }
            .create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancelled()
    }

    companion object {
        private const val TAG = "PhotoSourceDialog"
        private const val ARG_SHOW_PHOTO_LIBRARY = "SHOW_PHOTO_LIBRARY"

        @JvmStatic
        fun create(showPhotoLibrary: Boolean): PhotoSourceDialog = PhotoSourceDialog().apply {
            arguments = Bundle().apply { putBoolean(ARG_SHOW_PHOTO_LIBRARY, showPhotoLibrary) }
        }
    }
}
