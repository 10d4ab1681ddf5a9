package ui.geometry

/** Posted on the event bus when the installed pack [fontId] changed; [category] is its pack name. */
class FontDownloadEvent(val fontId: Int, val category: String?)
