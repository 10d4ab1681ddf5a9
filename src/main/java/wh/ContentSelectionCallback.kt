package wh

/** The same host of pack content pages as [callbacks.ContentSelectionCallback]. */
typealias ContentSelectionCallback = callbacks.ContentSelectionCallback
