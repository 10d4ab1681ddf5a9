package com.ixlevia.telmelix.visual.fragments

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.StickerPackHelper
import com.ixlevia.telmelix.utils.packs.CollectionType

/**
 * One tab of the add-ons screens: the packs of the content type given in its arguments, or for a
 * collection's tab the items its tab id picks (StickerPackHelper), in the grid of
 * BaseAddOnsFragment. The packs are read again each time the view is created.
 */
class AddOnsSwipeyTabsFragment : BaseAddOnsFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val contentType = requireArguments().getInt(ARG_CONTENT_TYPE)
        val collection = requireArguments().getSerializable(ARG_COLLECTION) as CollectionType?
        if (collection != null) {
            addOnsAdapter.setItemList(StickerPackHelper.getInstance().getItemsWithExtras(requireArguments().getInt(ARG_TAB_ID), collection))
        } else {
            addOnsAdapter.setPacks(AppCore.getPackManager<PackItem<*>, Any>().getPacksOfType(contentType))
        }
    }

    companion object {
        private const val ARG_CONTENT_TYPE = "ARG_CONTENT_TYPE"
        private const val ARG_IS_SELECTED = "IS_SELECTED"
        private const val ARG_COLLECTION = "ARG_COLLECTION"
        private const val ARG_TAB_ID = "ARG_TAB_ID"

        /** The tab of a pager: its bundle holds the content type and the selected flag. */
        @JvmStatic
        fun newInstance(args: Bundle): AddOnsSwipeyTabsFragment =
            AddOnsSwipeyTabsFragment().apply { arguments = args }

        @JvmStatic
        fun newInstance(contentType: Int, selected: Boolean): AddOnsSwipeyTabsFragment =
            newInstance(bundleOf(ARG_CONTENT_TYPE to contentType, ARG_IS_SELECTED to selected))

        /** The tab [tabId] of a collection's browser. */
        @JvmStatic
        fun newInstance(collection: CollectionType, tabId: Int, selected: Boolean): AddOnsSwipeyTabsFragment =
            newInstance(bundleOf(ARG_COLLECTION to collection, ARG_TAB_ID to tabId, ARG_IS_SELECTED to selected))
    }
}
