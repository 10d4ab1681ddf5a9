package adapters

/** The same miniature preview item as [app.adapters.MiniaturePreviewItemA]. */
typealias MiniaturePreviewItem = app.adapters.MiniaturePreviewItemA
