package listeners

/** The same text-layer host as [wh.TextLayerCallback]. */
typealias TextLayerCallback = wh.TextLayerCallback
