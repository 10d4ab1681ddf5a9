/*
 * Keeps video editor screen state across recreation. Each property starts from its
 * SavedStateHandle key or falls back to a default, and its setter writes every new value back
 * under that same key.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Matrix
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.Operation

class VideoEditorViewModel(private val savedState: SavedStateHandle) : ViewModel() {

    var videoOperation: Operation? = savedState.get("VIDEO_OPERATION")
        set(value) {
            field = value
            savedState.set("VIDEO_OPERATION", value)
        }

    /**
     * With no saved value, starts at R.id.main_menu_back.
     */
    var currentCategoryId = savedState.get<Int>("CURRENT_CATEGORY_ID") ?: R.id.main_menu_back
        set(value) {
            field = value
            savedState["CURRENT_CATEGORY_ID"] = value
        }

    var isOpenedFromAnotherApp: Boolean = savedState.get("IS_OPENED_FROM_ANOTHER_APP") ?: false
        set(value) {
            field = value
            savedState.set("IS_OPENED_FROM_ANOTHER_APP", value)
        }

    var templateOperationsSize = savedState.get<Int>("TEMPLATE_OPERATIONS_SIZE") ?: 0
        set(value) {
            field = value
            savedState["TEMPLATE_OPERATIONS_SIZE"] = value
        }

    var saveAsOriginal = savedState.get<Boolean>("SAVE_AS_ORIGINAL") ?: false
        set(value) {
            field = value
            savedState.set("SAVE_AS_ORIGINAL", value)
        }

    var rebuildOperationsPreviews = savedState.get<Boolean>("REBUILD_OPERATIONS_PREVIEWS") ?: false
        set(value) {
            field = value
            savedState.set("REBUILD_OPERATIONS_PREVIEWS", value)
        }

    /**
     * Not saved, so a recreated view model starts with new identity matrices.
     */
    val matrix = Matrix()
    val tempMatrix = Matrix()
}
