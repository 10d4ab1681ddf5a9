package com.ixlevia.telmelix.main

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ixlevia.belnebex.visual.BelnebexActivity
import com.ixlevia.belnebex.visual.BelnebexChooserActivity
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.visual.GalleryFragment
import com.ixlevia.telmelix.visual.MainMenuActivity
import com.ixlevia.telmelix.visual.adapter.VariantsAdapter
import java.io.File

/**
 * The photo choice that the start screen's Browse, the push actions and the older start screen
 * open, and that the collage screens open for several photos (MULTI_SELECT): the gallery grid
 * (GalleryFragment) of the photos in the checked albums (the Albums button). Next takes the chosen
 * photos. With MULTI_SELECT they go back to the caller as the system picker gives them (file URIs
 * in the ClipData). Otherwise the first becomes the selected photo (SELECTED_PATH) and opens in the
 * editor hub, or in the tool given as INSTRUMENT_INFO; the extras this screen got (the tool's
 * bundle, SELECTED_PACK_ID, ACTIVE_CATEGORY_SKU) go on with it. A variant of the chosen photos
 * tapped (the grid's frame layouts) opens the frame collage in that template with its photos.
 */
class GalleryActivity : AppCompatActivity(), View.OnClickListener, VariantsAdapter.VariantClickListener {

    private lateinit var gallery: GalleryFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PSApplication.setupActivity(this)
        setContentView(R.layout.activity_gallery)
        gallery = supportFragmentManager.findFragmentById(R.id.gallery_container) as? GalleryFragment
            ?: GalleryFragment.newInstance(ArrayList()).also {
                supportFragmentManager.beginTransaction().add(R.id.gallery_container, it).commitNow()
            }
        findViewById<View>(R.id.select_albums).setOnClickListener(gallery)
    }

    override fun onStart() {
        super.onStart()
        gallery.requireView().findViewById<View>(R.id.next).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val paths = gallery.selectedPaths
        if (paths.isEmpty()) return
        if (intent.getBooleanExtra("MULTI_SELECT", false)) {
            val uris = paths.map { Uri.fromFile(File(it)) }
            val clip = ClipData.newRawUri(null, uris[0])
            uris.drop(1).forEach { clip.addItem(ClipData.Item(it)) }
            setResult(RESULT_OK, Intent().setData(uris[0]).also { it.clipData = clip })
            finish()
            return
        }
        val preferences = AppCore.getPreferences()
        preferences.putString("SELECTED_PATH", paths[0])
        preferences.putString("SELECTED_URI", "")
        // The next screen loads the photo from the selection stored above.
        PhotoHolderManager.getInstance().clear()

        val instrument = intent.getParcelableExtra<InstrumentInfo>("INSTRUMENT_INFO")
        val next = Intent(this, instrument?.intentClass ?: MainMenuActivity::class.java)
        intent.extras?.let { next.putExtras(it) }
        next.removeExtra("INSTRUMENT_INFO")
        next.putExtra("INTENT_ACTIVITY_CLASS_NAME", GalleryActivity::class.java.simpleName)
        startActivity(next)
        finish()
    }

    override fun onVariantClick(id: Int, isLandscape: Boolean, photoPaths: List<PhotoPath>) {
        BelnebexChooserActivity.selectedFrameId = id
        startActivity(Intent(this, BelnebexActivity::class.java).apply {
            putExtra("SELECTED_TEMPLATE", id)
            putParcelableArrayListExtra("IMAGE_PATH_LIST", ArrayList(photoPaths))
        })
    }
}
