/*
 * Immutable value pairing a file extension with a response JSON key and a content type.
 */
package app.session

internal data class FileUploadInfo(
    val extension: String,
    val responseJsonKey: String,
    val contentType: String
) {
    override fun toString(): String =
        "UXCamFileUploadInfo(extension=$extension, responseJsonKey=$responseJsonKey, contentType=$contentType)"
}
