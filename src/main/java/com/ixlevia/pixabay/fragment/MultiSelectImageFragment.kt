/*
 * Multi-select variant of SelectImageFragment whose observeData replaces the parent's, filling the
 * grid from the shared model's images and starting no search of its own.
 */
package com.ixlevia.pixabay.fragment

import android.os.Bundle

class MultiSelectImageFragment : SelectImageFragment() {

    override val isMultiSelectEnabled = true

    companion object {
        fun newInstance(args: Bundle): MultiSelectImageFragment {
            val fragment = MultiSelectImageFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun observeData() {
        // selectedItems stays at the head of the list, as in the parent fragment.
        viewModelPixabay.images.observe(viewLifecycleOwner) { result ->
            adapter.setItems(selectedItems + result)
        }

        viewModelPixabay.selectedPositionLiveData.observe(viewLifecycleOwner) { position ->
            adapter.setSelectedImageId(position)
        }
    }
}
