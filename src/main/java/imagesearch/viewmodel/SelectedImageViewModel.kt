package imagesearch.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.utils.extensions.SerializableSavedStateDelegate
import com.ixlevia.pixabay.ImageItem

class SelectedImageViewModel(savedState: SavedStateHandle) : ViewModel() {
    private val selectedItemState =
        SerializableSavedStateDelegate<ImageItem>(savedState, null, null)

    /**
     * With no default supplier, this stays null until an item is assigned.
     */
    var selectedItem: ImageItem? by selectedItemState
}
