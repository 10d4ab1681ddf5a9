package artifact

/** One artifact of an AI backend's answer: a file as base64 text with its mime type. */
interface AIArtifact {
    val mimeType: String

    val base64: String
}
