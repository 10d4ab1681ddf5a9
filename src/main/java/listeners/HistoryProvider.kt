package listeners

/** The undo-history host under the name the font list uses; the same type as [wh.TextStartCallbacks]. */
typealias HistoryProvider<T> = wh.TextStartCallbacks<T>
