package com.ixlevia.belnebex.visual

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixlevia.belnebex.utils.BelnebexUtils
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.PhotoPath
import kotlinx.coroutines.launch

/**
 * The start of a frame collage: the photos given as IMAGE_PATH_LIST, or chosen here (at most 16),
 * get the frame template that fits their number and orientations, and open in BelnebexActivity.
 * The choice is kept in the statics below, which the frame editor and a crash restart read.
 */
class BelnebexChooserActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PSApplication.setupActivity(this)
        val paths = intent.getParcelableArrayListExtra<PhotoPath>("IMAGE_PATH_LIST")
        if (!paths.isNullOrEmpty()) {
            openFrames(paths)
        } else if (savedInstanceState == null) {
            PSApplication.openGallery(this, REQUEST_PICK_PHOTOS, true)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK_PHOTOS) return
        if (resultCode != RESULT_OK || data == null) {
            finish()
            return
        }
        val uris = mutableListOf<Uri>()
        data.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) }
        if (uris.isEmpty()) data.data?.let(uris::add)
        if (uris.size > MAX_PHOTOS) {
            Toast.makeText(this, R.string.belnebex_photo_limitation, Toast.LENGTH_LONG).show()
        }
        openFrames(ArrayList(uris.take(MAX_PHOTOS).map { PhotoPath.create("", it.toString()) }))
    }

    private fun openFrames(paths: ArrayList<PhotoPath>) {
        lifecycleScope.launch {
            val template = BelnebexUtils.findTemplateForImages(paths)
            templateIndex = template
            selectedIndex = template
            startActivity(Intent(this@BelnebexChooserActivity, BelnebexActivity::class.java).apply {
                putExtra("IMAGE_PATH_LIST", paths)
                putExtra("SELECTED_TEMPLATE", template)
            })
            finish()
        }
    }

    companion object {
        private const val REQUEST_PICK_PHOTOS = 2002
        private const val MAX_PHOTOS = 16

        /** The chosen template; -1 before any choice. */
        @JvmField
        var selectedIndex = -1

        /** The template the frame editor loads. */
        @JvmField
        var templateIndex = 0

        /** The frame that the variants list shows as chosen. */
        @JvmField
        var selectedFrameId = 0

        @JvmField
        var selectedCategory = 0

        @JvmField
        var selectedPosition = 0
    }
}
