package listeners

/** Implemented by the screen that hosts an animated poster page; the page keeps its host through it. */
interface StylePageListener
