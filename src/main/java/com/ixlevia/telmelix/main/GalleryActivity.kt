package com.ixlevia.telmelix.main

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.visual.MainMenuActivity
import java.io.File

/**
 * The photo choice that the start screen's Browse, the push actions and the older start screen
 * open. The chosen photo becomes the selected photo (SELECTED_PATH, or SELECTED_URI when it has no
 * readable file path) and opens in the editor hub, or in the tool given as INSTRUMENT_INFO; the
 * extras this screen got (the tool's bundle, SELECTED_PACK_ID, ACTIVE_CATEGORY_SKU) go on with it.
 */
class GalleryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PSApplication.setupActivity(this)
        if (savedInstanceState == null) {
            PSApplication.openGallery(this, REQUEST_PICK_PHOTO, false)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK_PHOTO) return
        val uri = data?.data
        if (resultCode != RESULT_OK || uri == null) {
            finish()
            return
        }
        val path = PSApplication.getInstance().getPathFromUri(uri)
        val preferences = AppCore.getPreferences()
        if (path.isNullOrEmpty() || !File(path).canRead()) {
            preferences.putString("SELECTED_PATH", "")
            preferences.putString("SELECTED_URI", uri.toString())
        } else {
            preferences.putString("SELECTED_PATH", path)
            preferences.putString("SELECTED_URI", "")
        }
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

    companion object {
        private const val REQUEST_PICK_PHOTO = 2002
    }
}
