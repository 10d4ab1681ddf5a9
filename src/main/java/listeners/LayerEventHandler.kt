package listeners

/** Implemented by the screen that hosts a poster page; the page keeps its host through it. */
interface LayerEventHandler
