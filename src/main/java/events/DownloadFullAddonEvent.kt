package events

/** Posted on the event bus when the full content of an add-on pack has been downloaded. */
class DownloadFullAddonEvent(val packId: Int)
