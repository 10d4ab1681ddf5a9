package listeners

/** Follows the install or removal of a pack: its start, its progress in percent and its end. */
interface DownloadProgressListener {
    fun onDownloadStart()

    fun onDownloadProgress(progress: Int)

    fun onDownloadFinished(success: Boolean)
}
