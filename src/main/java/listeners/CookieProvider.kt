package listeners

/** The host that hands the fonts list the text being edited: the same host as [wh.FragmentHost]. */
typealias CookieProvider = wh.FragmentHost
