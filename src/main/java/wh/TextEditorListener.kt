package wh

/** The same host of the text options as [listeners.TextEditCallback]. */
typealias TextEditorListener = listeners.TextEditCallback
