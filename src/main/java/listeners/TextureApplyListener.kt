package listeners

/** Told when a texture or custom background has been applied to the collage. */
interface TextureApplyListener {
    fun onTextureApplied()
}
