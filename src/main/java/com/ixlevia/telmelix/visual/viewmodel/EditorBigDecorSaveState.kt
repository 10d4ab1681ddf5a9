package com.ixlevia.telmelix.visual.viewmodel

/**
 * Save action states; the two FINISH values tell a performed save from a no-op.
 */
enum class EditorBigDecorSaveState {

    /** Save operation is not running. */
    IDLE,

    /** Save operation is running. */
    WORKING,

    /**
     * State when the "Save" action finished and at least one operation was performed in the "Big decor" mode.
     */
    FINISH_CHANGE_SAVED,

    /**
     * State when the "Save" action finished but no change to the image was performed.
     */
    FINISH_NOTHING_TO_SAVE,

}
