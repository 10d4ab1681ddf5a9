/*
 * Logs the creation and destruction of fragments by simple class name. It skips Glide's
 * request-manager fragments and navigation host fragments, so only content fragments are listed.
 */
package com.ixlevia.telmelix.utils.stats

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import com.bumptech.glide.manager.SupportRequestManagerFragment
import timber.log.Timber

internal class FragmentLifecycleLogger : FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentCreated(fm: FragmentManager, fragment: Fragment, savedInstanceState: Bundle?) {
        super.onFragmentCreated(fm, fragment, savedInstanceState)

        // Both callbacks use the same filter, so every created entry that is logged has a matching
        // destroyed entry.
        if (fragment is SupportRequestManagerFragment || fragment is NavHostFragment) return

        val fragmentName = fragment.javaClass.simpleName
        Timber.i("fragment_created $fragmentName")
    }

    override fun onFragmentDestroyed(fm: FragmentManager, fragment: Fragment) {
        super.onFragmentDestroyed(fm, fragment)

        if (fragment is SupportRequestManagerFragment || fragment is NavHostFragment) return

        val fragmentName = fragment.javaClass.simpleName
        Timber.i("fragment_destroyed $fragmentName")
    }
}
