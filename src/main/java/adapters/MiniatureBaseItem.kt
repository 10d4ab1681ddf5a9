package adapters

/** Any list item that shows a miniature, as [app.adapters.AbstractMiniatureAdapterItem]. */
typealias MiniatureBaseItem = app.adapters.AbstractMiniatureAdapterItem<*>
