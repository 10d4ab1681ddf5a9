package text.layout

/** Posted on the event bus when a poster page's layers were added, removed or reordered. */
class LayersChangedEvent
