package app.pool

/** A tab of a pager's tab strip and the fragment of the page it selects. */
class TabFragmentPair<T, F>(val tab: T, val fragment: F)
