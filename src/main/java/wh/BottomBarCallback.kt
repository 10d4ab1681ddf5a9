package wh

/** The same bottom-bar host as [listeners.BottomBarCallback]. */
typealias BottomBarCallback = listeners.BottomBarCallback
