/*
 * Returns the host activity's ViewModelStore, so ViewModels outlive the fragment and are shared
 * with the activity.
 */
package com.ixlevia.telmelix.visual.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
