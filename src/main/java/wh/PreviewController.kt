package wh

/** The screen behind a colour panel's preview: told when the preview is shown or hidden. */
interface PreviewController {
    fun onPreviewVisibilityChanged(isPreviewVisible: Boolean)
}
