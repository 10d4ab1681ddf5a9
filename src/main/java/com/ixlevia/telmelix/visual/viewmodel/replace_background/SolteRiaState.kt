package com.ixlevia.telmelix.visual.viewmodel.replace_background

/**
 * Represents the state of processing related to background replacement.
 *
 * Enumerated values:
 * - [IDLE]: No background replacement process is active.
 * - [IN_PROGRESS]: A background replacement operation is ongoing.
 * - [FINISH_CHANGE_SAVED]: The operation finished and changes were saved.
 * - [FINISH_NOTHING_TO_SAVE]: The operation finished with nothing to save.
 */
enum class SolteRiaState {
    IDLE,
    IN_PROGRESS,
    /**
     * Both FINISH_ values end an operation, so a check for completion must accept either one.
     */
    FINISH_CHANGE_SAVED,
    FINISH_NOTHING_TO_SAVE
}
