package callbacks

/** The same options-fragment host as [wh.FragmentHost]. */
typealias FragmentHost = wh.FragmentHost
