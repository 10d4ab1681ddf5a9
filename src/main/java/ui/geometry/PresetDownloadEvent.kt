package ui.geometry

/** A preset download's end, posted on the event bus: [type] 3 finish, 4 error, 5 cancelled. */
class PresetDownloadEvent(
    val presetName: String,
    val type: Int,
    val errorCode: Int,
    val errorMessage: String?,
)
