package com.ixlevia.pixabay

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.ixlevia.pixabay.fragment.AddTagFragment
import com.ixlevia.telmelix.R

/**
 * The Pixabay search screen that the gallery opens to add a tag: it shows [AddTagFragment] with the
 * gallery's arguments (EXTRA_ARGS), and the fragment returns the chosen image, its tag and the
 * events as the result.
 */
class AddTagActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.fragment_container })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, AddTagFragment().apply { arguments = intent.getBundleExtra("EXTRA_ARGS") })
                .commit()
        }
    }
}
