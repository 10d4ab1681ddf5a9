package com.ixlevia.telmelix.visual.fragments

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem

/**
 * One tab of the add-ons screens: the packs of the content type given in its arguments, in the
 * grid of BaseAddOnsFragment. The packs are read again each time the view is created.
 */
class AddOnsSwipeyTabsFragment : BaseAddOnsFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val contentType = requireArguments().getInt(ARG_CONTENT_TYPE)
        addOnsAdapter.setPacks(AppCore.getPackManager<PackItem<*>, Any>().getPacksOfType(contentType))
    }

    companion object {
        private const val ARG_CONTENT_TYPE = "ARG_CONTENT_TYPE"
        private const val ARG_IS_SELECTED = "IS_SELECTED"

        /** The tab of a pager: its bundle holds the content type and the selected flag. */
        @JvmStatic
        fun newInstance(args: Bundle): AddOnsSwipeyTabsFragment =
            AddOnsSwipeyTabsFragment().apply { arguments = args }

        @JvmStatic
        fun newInstance(contentType: Int, selected: Boolean): AddOnsSwipeyTabsFragment =
            newInstance(bundleOf(ARG_CONTENT_TYPE to contentType, ARG_IS_SELECTED to selected))
    }
}
