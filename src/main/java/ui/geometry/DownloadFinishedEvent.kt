package ui.geometry

/** Posted on the event bus once the pack [packId] has downloaded and installed. */
class DownloadFinishedEvent(val packId: Int)
