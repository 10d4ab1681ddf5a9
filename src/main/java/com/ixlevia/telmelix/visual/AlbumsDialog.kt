package com.ixlevia.telmelix.visual

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.project.GalleryScanner
import com.ixlevia.telmelix.R

/**
 * The albums whose photos the gallery shows: each album of the photo library with a check box.
 * A change is kept with the album (Album.setChecked) and reported to the listener.
 */
class AlbumsDialog : DialogFragment() {

    interface AlbumsChangeListener {
        fun onAlbumsChanged()
    }

    private var listener: AlbumsChangeListener? = null

    fun show(fragmentManager: FragmentManager, listener: AlbumsChangeListener) {
        this.listener = listener
        show(fragmentManager, AlbumsDialog::class.java.simpleName)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val albums = GalleryScanner.getAlbums()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.albums)
            .setMultiChoiceItems(albums.map { it.name }.toTypedArray(), albums.map { it.isChecked }.toBooleanArray()) { _, which, checked ->
                albums[which].setChecked(checked)
                listener?.onAlbumsChanged()
            }
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
