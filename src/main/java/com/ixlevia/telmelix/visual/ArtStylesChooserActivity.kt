package com.ixlevia.telmelix.visual

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.fragment.ArtStylesGridFragment

/**
 * The art styles chooser: the grid of styles of one content type (17 art text, otherwise the
 * collage art of 18) given as CONTENT_TYPE. The grid reads that type from this screen's intent,
 * starts the editor of the style chosen and finishes this screen.
 */
class ArtStylesChooserActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_art_styles_chooser)
        // After recreation the fragment manager restores the grid itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.art_styles_container, ArtStylesGridFragment())
                .commit()
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, contentType: Int): Intent =
            Intent(context, ArtStylesChooserActivity::class.java).putExtra("CONTENT_TYPE", contentType)
    }
}
