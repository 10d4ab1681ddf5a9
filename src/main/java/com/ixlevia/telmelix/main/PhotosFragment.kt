package com.ixlevia.telmelix.main

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.items.GalleryPhotoItem
import app.items.GalleryVideoItem
import app.project.DatedGalleryItem
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension

/**
 * The gallery's photo grid: photos and videos a subclass gives with [setItems]. A tap goes to the
 * host's listener; a long press starts the selection, in which taps add or remove items and the
 * host's menu is prepared again. The load-photo button shows while the grid is empty and opens the
 * gallery.
 */
open class PhotosFragment : Fragment() {

    /** How much of the gallery a grid lists. */
    enum class FragmentType { ALL, PHOTOS, VIDEOS }

    /** Told the selected rows of a photo grid (visual/adapter/PhotosAdapter) whenever they change. */
    interface FragmentListener {
        fun onSelectionChanged(items: List<db.ListItem>)
    }

    private val itemAdapter = ItemAdapter<GenericItem>()
    private val fastAdapter = FastAdapter.with(itemAdapter)
    private val selectExtension = fastAdapter.getSelectExtension().apply {
        isSelectable = true
        multiSelect = true
        selectOnLongClick = true
        selectionListener = object : com.mikepenz.fastadapter.ISelectionListener<GenericItem> {
            override fun onSelectionChanged(item: GenericItem, selected: Boolean) {
                // A long press marks only the row's view: the item is bound again to show its mark.
                fastAdapter.notifyAdapterItemChanged(fastAdapter.getPosition(item))
                activity?.invalidateOptionsMenu()
            }
        }
    }
    private var onItemClickListener: ((View?, IAdapter<GenericItem>, GenericItem, Int) -> Boolean)? = null
    private var loadPhotoButton: View? = null

    val isVisibleLoadPhotoButton: Boolean
        get() = loadPhotoButton?.isVisible == true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_photos, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.photos_grid).apply {
            layoutManager = GridLayoutManager(context, resources.getInteger(R.integer.start_screen_columns_count_portrait))
            adapter = fastAdapter
        }
        loadPhotoButton = view.findViewById<View>(R.id.load_photo_button).apply {
            setOnClickListener { startActivity(Intent(requireContext(), GalleryActivity::class.java)) }
        }
        fastAdapter.onClickListener = { v, adapter, item, position ->
            // While items are selected a tap changes the selection instead of opening the item.
            if (hasSelection()) {
                selectExtension.toggleSelection(position)
                true
            } else {
                onItemClickListener?.invoke(v, adapter, item, position) ?: false
            }
        }
    }

    override fun onDestroyView() {
        loadPhotoButton = null
        super.onDestroyView()
    }

    protected fun setItems(items: List<GenericItem>) {
        itemAdapter.set(items)
        loadPhotoButton?.isVisible = items.isEmpty()
        activity?.invalidateOptionsMenu()
    }

    fun setOnItemClickListener(listener: (View?, IAdapter<GenericItem>, GenericItem, Int) -> Boolean) {
        onItemClickListener = listener
    }

    fun hasSelection(): Boolean = selectExtension.selections.isNotEmpty()

    /** The selected photos and videos, in grid order. */
    fun selectedItems(): List<DatedGalleryItem> = selectExtension.selectedItems.sortedBy { itemAdapter.getAdapterPosition(it) }
        .mapNotNull {
            when (it) {
                is GalleryPhotoItem -> it.galleryPhoto
                is GalleryVideoItem -> it.galleryVideo
                else -> null
            }
        }

    fun clearSelection() {
        selectExtension.deselect()
        activity?.invalidateOptionsMenu()
    }

    /** Leaves the selection: taps open items again. */
    fun switchModeToActions() = clearSelection()

    companion object {
        /**
         * Here only the reload request that the after-save screen makes: the photo lists watch
         * the media store, so a change is announced there and they list the newly saved photo.
         */
        @JvmStatic
        fun requestReload() {
            AppCore.getAppContext().contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        }
    }
}
