package events

/** Posted on the event bus to ask the shown poster page to reload its style. */
class ReloadStylePageEvent
