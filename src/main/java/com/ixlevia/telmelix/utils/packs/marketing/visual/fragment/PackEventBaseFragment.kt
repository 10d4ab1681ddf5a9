package com.ixlevia.telmelix.utils.packs.marketing.visual.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.ixlevia.telmelix.utils.packs.marketing.visual.PackEventActivity
import com.ixlevia.telmelix.utils.packs.marketing.visual.PackEventViewModel
import com.ixlevia.telmelix.visual.AddOnsSearchViewModel

/**
 * Page of the pack-event editor: it shares the host's view model and pack search, and asks the host to move
 * between pages.
 */
abstract class PackEventBaseFragment : Fragment() {

    private val sharedViewModel: PackEventViewModel by activityViewModels()
    protected val packsViewModel: AddOnsSearchViewModel by activityViewModels()

    fun viewModel(): PackEventViewModel = sharedViewModel

    fun host(): PackEventActivity = requireActivity() as PackEventActivity
}
