package scroll

/**
 * A publisher's own scrolling view that is none of the Android scroll views: an anchor of this
 * type tells the creative that it may use scroll events.
 */
interface ScrollableContainer
